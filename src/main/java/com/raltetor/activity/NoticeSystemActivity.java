/*
 * Shows the current user's system notices from the local notice store. handleIntent marks the
 * "system" notices read, and initData reads them through NoticeDao, parses each record's "content"
 * text as JSON, copies the record's time onto it and appends it to the list shared with the
 * adapter. initUI must have created the adapter before initData runs, because initData ends by
 * calling notifyDataSetChanged on it.
 */
package com.raltetor.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.raltetor.R;
import com.raltetor.adapter.NoticeSystemListAdapter;
import com.raltetor.common.BaseActivity;
import com.raltetor.db.NoticeDao;

import java.util.ArrayList;
import java.util.List;

import me.xiaonian.android.ioc.ContentView;
import me.xiaonian.android.ioc.ViewInject;

@ContentView(R.layout.activity_notice)
public class NoticeSystemActivity extends BaseActivity<NoticeSystemActivity> {

    @ViewInject(R.id.list)
    ListView listView;

    private NoticeSystemListAdapter noticeSystemListAdapter;

    /**
     * One DAO instance serves both marking notices read and listing them.
     */
    private NoticeDao noticeDao = new NoticeDao();

    /**
     * Shared by reference with the adapter and filled only in initData.
     */
    private List<JSONObject> systemNotices = new ArrayList<JSONObject>();

    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void handleIntent(Intent intent) {
        int userId = globalData.user.getInteger("id");
        // The intent's extras are not read; opening the screen is what marks the notices read.
        noticeDao.setUserSystemNoticeRead(userId, "system");
    }

    @Override
    protected void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        Drawable backgroundDrawable = getResources().getDrawable(R.drawable.action_bar_bg);
        actionBar.setBackgroundDrawable(backgroundDrawable);

        actionBar.setTitle("系统通知");
    }


    @Override
    protected void initUI() {
        noticeSystemListAdapter = new NoticeSystemListAdapter(this, systemNotices);
        listView.setAdapter(noticeSystemListAdapter);
    }


    @Override
    protected void initData() {
        int userId = globalData.user.getInteger("id");
        List<JSONObject> notices = noticeDao.listSystemNoticeByUser(userId, "system");
        for(JSONObject notice : notices){
            // The adapter receives the parsed content object, not the stored record, so fields of
            // the record other than time are not shown.
            JSONObject systemNoticeJSON = JSONObject.parseObject(notice.getString("content"));
            // getLongValue yields 0 when the record has no time, so such a notice carries 0.
            systemNoticeJSON.put("time",notice.getLongValue("time"));
            systemNotices.add(systemNoticeJSON);
        }
        // A single refresh after the loop, rather than one per added notice.
        noticeSystemListAdapter.notifyDataSetChanged();
    }

}
