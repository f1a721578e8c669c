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
import com.raltetor.service.MentorService;
import com.raltetor.util.StrKit;
import com.raltetor.view.TipDialog;

import java.util.ArrayList;
import java.util.List;

import me.xiaonian.android.ioc.ContentView;
import me.xiaonian.android.ioc.ViewInject;
import me.xiaonian.android.ioc.event.OnItemClick;

/**
 * 我的校友, the schoolmates twin of MyColleguesActivity.
 */
@ContentView(R.layout.activity_group)
public class MySchoolmatesActivity extends BaseActivity<MySchoolmatesActivity> {

    @ViewInject(R.id.user_list)
    ListView listView;

    private List<JSONObject> users = new ArrayList<JSONObject>();

    private GroupUserListAdapter groupUserListAdapter;

    private boolean reminded;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus && !reminded) {
            if (StrKit.isBlank(globalData.user.getString("school"))) {
                TipDialog tipDialog = new TipDialog(this);
                tipDialog.setMessage("您尚未填写你的学校，请先完善资料");
                tipDialog.setButton1("确定", null);
                tipDialog.show();
            }
            reminded = true;
        }
    }

    @Override
    protected void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        Drawable backgroundDrawable = getResources().getDrawable(R.drawable.action_bar_bg);
        actionBar.setBackgroundDrawable(backgroundDrawable);
        actionBar.setTitle("我的校友");
    }

    @Override
    protected void initUI() {
        groupUserListAdapter = new GroupUserListAdapter(this, users);
        listView.setAdapter(groupUserListAdapter);
    }

    @Override
    protected void initData() {
        int userId = globalData.user.getInteger("id");
        new MentorService(this).getSchoolmates(userId, new APIRequestListener() {
            @Override
            public void onResultData(JSONObject resultJSON, JSONObject dataJSON) {
                JSONArray userArray = dataJSON.getJSONArray("users");
                for (int i = 0; i < userArray.size(); i++) {
                    users.add(userArray.getJSONObject(i));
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
