/*
 * Mirrors the city picker for schools. initUI builds a fast-scrolling adapter, initData fills it
 * from globalData.schools, and a tap on a view-type-1 row hands back that row's "name" field as
 * the "school" extra. initUI must run before initData, because initData calls into the adapter
 * that initUI creates.
 */
package com.raltetor.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSONObject;
import com.raltetor.R;
import com.raltetor.adapter.PickSchoolListAdapter;
import com.raltetor.common.BaseActivity;
import com.drabenix.android.widget.IndexableListView;

import me.xiaonian.android.ioc.ContentView;
import me.xiaonian.android.ioc.ViewInject;
import me.xiaonian.android.ioc.event.OnItemClick;

/**
 * The layout is the city picker's, so the list bound below is that layout's R.id.list.
 */
@ContentView(R.layout.activity_pick_city)
public class PickSchoolActivity extends BaseActivity<PickSchoolActivity> {

    @ViewInject(R.id.list)
    IndexableListView listView;

    private PickSchoolListAdapter pickSchoolListAdapter;
    private JSONObject schools;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            // Up navigation closes the screen with no result set, so the caller gets no "school"
            // extra.
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    protected void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        final Drawable backgroundDrawable = getResources().getDrawable(R.drawable.action_bar_bg);
        actionBar.setBackgroundDrawable(backgroundDrawable);
        actionBar.setTitle("选择学校");
    }

    @Override
    protected void initUI() {
        pickSchoolListAdapter = new PickSchoolListAdapter(this);
        listView.setAdapter(pickSchoolListAdapter);
        listView.setFastScrollEnabled(true);
    }

    @Override
    protected void initData() {
        schools = globalData.schools;
        pickSchoolListAdapter.setData(schools);
        pickSchoolListAdapter.notifyDataSetChanged();
    }

    @OnItemClick(R.id.list)
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final int viewType = pickSchoolListAdapter.getItemViewType(position);

        // view type 1 is a school entry
        if (viewType == 1) {
            JSONObject school = (JSONObject) pickSchoolListAdapter.getItem(position);
            String schoolName = school.getString("name");

            Intent intent = new Intent();
            intent.putExtra("school", schoolName);
            // Code 0 is passed along with the name, so callers read the "school" extra to learn
            // the pick.
            setResult(0, intent);
            finish();
        }
    }

}
