package com.raltetor.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.raltetor.R;
import com.raltetor.adapter.GroupUserListAdapter;
import com.raltetor.common.APIRequestListener;
import com.raltetor.common.BaseActivity;
import com.raltetor.service.ActivityService;

import java.util.ArrayList;
import java.util.List;

import me.xiaonian.android.ioc.ContentView;
import me.xiaonian.android.ioc.ViewInject;
import me.xiaonian.android.ioc.event.OnItemClick;

/**
 * The users who applied to an activity (extra activityId); once it is settled (extra done) only
 * the selected ones. A tap opens the user.
 */
@ContentView(R.layout.activity_group)
public class ActApplyActivity extends BaseActivity<ActApplyActivity> {

    @ViewInject(R.id.user_list)
    ListView listView;

    private int activityId;

    private boolean done;

    private List<JSONObject> users = new ArrayList<JSONObject>();

    private GroupUserListAdapter groupUserListAdapter;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void handleIntent(Intent intent) {
        activityId = intent.getIntExtra("activityId", 0);
        done = intent.getBooleanExtra("done", false);
    }

    @Override
    protected void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        Drawable backgroundDrawable = getResources().getDrawable(R.drawable.action_bar_bg);
        actionBar.setBackgroundDrawable(backgroundDrawable);
        actionBar.setTitle(done ? "确定参加" : "报名列表");
    }

    @Override
    protected void initUI() {
        groupUserListAdapter = new GroupUserListAdapter(this, users);
        listView.setAdapter(groupUserListAdapter);
    }

    @Override
    protected void initData() {
        new ActivityService(this).getApplies(activityId, new APIRequestListener() {
            @Override
            public void onResultData(JSONObject json, JSONObject data) {
                JSONArray applies = data.getJSONArray("applies");
                for (int i = 0; i < applies.size(); i++) {
                    JSONObject apply = applies.getJSONObject(i);
                    if (!done || apply.getBooleanValue("selected")) {
                        users.add(apply.getJSONObject("userInfo"));
                    }
                }
                groupUserListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onRequestDone() {
                loadingDialog.done();
            }
        });
        loadingDialog.loading("正在加载数据...");
    }

    @OnItemClick(R.id.user_list)
    public void viewUser(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, MentorUserInfoActivity.class);
        intent.putExtra("userId", users.get(position).getInteger("id"));
        startActivity(intent);
    }
}
