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
import com.raltetor.adapter.NoticeInviteListAdapter;
import com.raltetor.common.APIRequestListener;
import com.raltetor.common.BaseActivity;
import com.raltetor.db.NoticeDao;
import com.raltetor.service.InviteService;

import java.util.ArrayList;
import java.util.List;

import me.xiaonian.android.ioc.ContentView;
import me.xiaonian.android.ioc.ViewInject;
import me.xiaonian.android.ioc.event.OnItemClick;

/**
 * The stored invite notices, each with its invite fetched by data.inviteid; a tap opens the invite.
 */
@ContentView(R.layout.activity_notice)
public class NoticeInviteActivity extends BaseActivity<NoticeInviteActivity> {

    @ViewInject(R.id.list)
    ListView listView;

    private NoticeInviteListAdapter noticeInviteListAdapter;

    private NoticeDao noticeDao = new NoticeDao();

    private InviteService inviteService = new InviteService(this);

    private List<JSONObject> notices = new ArrayList<JSONObject>();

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
        noticeDao.setUserSystemNoticeRead(globalData.user.getInteger("id"), "invite");
    }

    @Override
    protected void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        Drawable backgroundDrawable = getResources().getDrawable(R.drawable.action_bar_bg);
        actionBar.setBackgroundDrawable(backgroundDrawable);
        actionBar.setTitle("邀约通知");
    }

    @Override
    protected void initUI() {
        noticeInviteListAdapter = new NoticeInviteListAdapter(this, notices);
        listView.setAdapter(noticeInviteListAdapter);
    }

    @Override
    protected void initData() {
        int userId = globalData.user.getInteger("id");
        for (JSONObject notice : noticeDao.listSystemNoticeByUser(userId, "invite")) {
            final JSONObject noticeJSON = JSONObject.parseObject(notice.getString("content"));
            noticeJSON.put("time", notice.getLongValue("time"));
            notices.add(noticeJSON);
            int inviteId = noticeJSON.getJSONObject("data").getInteger("inviteid");
            inviteService.getInvite(inviteId, new APIRequestListener() {
                @Override
                public void onResultData(JSONObject json, JSONObject data) {
                    noticeJSON.put("invite", data.getJSONObject("invite"));
                    noticeInviteListAdapter.notifyDataSetChanged();
                }
            });
        }
        noticeInviteListAdapter.notifyDataSetChanged();
    }

    @OnItemClick(R.id.list)
    public void viewInvite(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, InviteActivity.class);
        intent.putExtra("inviteId", notices.get(position).getJSONObject("data").getInteger("inviteid"));
        startActivity(intent);
    }
}
