/*
 * Shows the city list from the shared global data in a fast-scrolling indexed list and returns the
 * tapped city's name to the caller. initUI builds the adapter and binds it to the injected list
 * view, and initData then fills it from globalData.cities, so initUI has to run first or initData
 * meets a null adapter. A tap on a row of view type 1 sends back that row's "name" field; taps on
 * rows of any other type do nothing.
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
import com.raltetor.adapter.PickCityListAdapter;
import com.raltetor.common.BaseActivity;
import com.drabenix.android.widget.IndexableListView;

import me.xiaonian.android.ioc.ContentView;
import me.xiaonian.android.ioc.ViewInject;
import me.xiaonian.android.ioc.event.OnItemClick;

@ContentView(R.layout.activity_pick_city)
public class PickCityActivity extends BaseActivity<PickCityActivity> {

    @ViewInject(R.id.list)
    IndexableListView listView;

    private PickCityListAdapter pickCityListAdapter;
    private JSONObject cities;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            // The up arrow enabled in initActionBar arrives here as android.R.id.home and closes
            // the screen without setting a result.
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
        actionBar.setTitle("选择城市");
    }

    @Override
    protected void initUI() {
        pickCityListAdapter = new PickCityListAdapter(this);
        listView.setAdapter(pickCityListAdapter);
        listView.setFastScrollEnabled(true);
    }

    @Override
    protected void initData() {
        // Keeps a reference to the same object the global data holds, and that object becomes the
        // adapter's source.
        cities = super.globalData.cities;
        pickCityListAdapter.setData(cities);
        pickCityListAdapter.notifyDataSetChanged();
    }

    @OnItemClick(R.id.list)
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final int viewType = pickCityListAdapter.getItemViewType(position);

        // view type 1 is a city entry
        if (viewType == 1) {
            JSONObject city = (JSONObject) pickCityListAdapter.getItem(position);
            String cityName = city.getString("name");

            Intent intent = new Intent();
            intent.putExtra("city", cityName);
            // Result code 0 is sent, so the caller finds the pick only in the "city" extra.
            setResult(0, intent);
            finish();
        }
    }

}
