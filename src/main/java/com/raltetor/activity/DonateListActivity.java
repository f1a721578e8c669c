/*
 * Lists donation targets in a ListView through DonateListAdapter and opens CreditDonateActivity
 * when a row is tapped. The adapter is bound in initUI to the donations list, which this class
 * creates empty; initData adds nothing to it.
 */
package com.raltetor.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.raltetor.R;
import com.raltetor.adapter.DonateListAdapter;
import com.raltetor.common.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import me.xiaonian.android.ioc.ContentView;
import me.xiaonian.android.ioc.ViewInject;
import me.xiaonian.android.ioc.event.OnItemClick;

@ContentView(R.layout.activity_donate_list)
public class DonateListActivity extends BaseActivity<DonateListActivity> {

    @ViewInject(R.id.list)
    ListView listView;


    /**
     * Backing list handed to the adapter in initUI.
     */
    private List<JSONObject> donations = new ArrayList<>();

    private DonateListAdapter donateListAdapter;



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Overwritten on both branches; the up arrow finishes the screen and other items go to the
        // base class.
        boolean result = true;

        switch (item.getItemId()) {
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

        Drawable backgroundDrawable = getResources().getDrawable(R.drawable.action_bar_bg);
        actionBar.setBackgroundDrawable(backgroundDrawable);

        actionBar.setTitle("捐款");
    }

    @Override
    protected void initUI() {
        donateListAdapter = new DonateListAdapter(self, donations);
        listView.setAdapter(donateListAdapter);
    }

    @Override
    protected void initData() {

    }

    @OnItemClick(R.id.list)
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Every row opens the same screen; the tapped position is not passed along.
        Intent intent = new Intent(this, com.raltetor.activity.CreditDonateActivity.class);
        startActivity(intent);
    }
}
