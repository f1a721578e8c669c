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
import com.raltetor.adapter.MyInviteListAdapter;
import com.raltetor.common.APIRequestListener;
import com.raltetor.common.BaseActivity;
import com.raltetor.service.InviteService;

import java.util.ArrayList;
import java.util.List;

import me.xiaonian.android.ioc.ContentView;
import me.xiaonian.android.ioc.ViewInject;
import me.xiaonian.android.ioc.event.OnItemClick;

/**
 * 我的邀约: the invites the user sent or received; a tap opens one.
 */
@ContentView(R.layout.activity_notice)
public class MyInviteActivity extends BaseActivity<MyInviteActivity> {

    private static final int REQUEST_CODE_FOR_INVITE = 1;

    @ViewInject(R.id.list)
    ListView listView;

    private MyInviteListAdapter myInviteListAdapter;

    private List<JSONObject> invites = new ArrayList<JSONObject>();

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The invite may have been accepted, refused or edited on its screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_FOR_INVITE) {
            loadInvites();
        }
    }

    @Override
    protected void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        Drawable backgroundDrawable = getResources().getDrawable(R.drawable.action_bar_bg);
        actionBar.setBackgroundDrawable(backgroundDrawable);
        actionBar.setTitle("我的邀约");
    }

    @Override
    protected void initUI() {
        myInviteListAdapter = new MyInviteListAdapter(this, invites);
        listView.setAdapter(myInviteListAdapter);
    }

    @Override
    protected void initData() {
        loadInvites();
    }

    @OnItemClick(R.id.list)
    public void viewInvite(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, InviteActivity.class);
        intent.putExtra("inviteId", invites.get(position).getInteger("id"));
        startActivityForResult(intent, REQUEST_CODE_FOR_INVITE);
    }

    private void loadInvites() {
        new InviteService(this).getUserInvites(globalData.user.getInteger("id"), new APIRequestListener() {
            @Override
            public void onResultData(JSONObject json, JSONObject data) {
                invites.clear();
                JSONArray array = data.getJSONArray("invites");
                for (int i = 0; i < array.size(); i++) {
                    invites.add(array.getJSONObject(i));
                }
                myInviteListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onRequestDone() {
                loadingDialog.done();
            }
        });
        loadingDialog.loading("正在加载数据...");
    }
}
