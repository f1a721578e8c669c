package com.raltetor.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.raltetor.R;
import com.raltetor.adapter.NoticeActListAdapter;
import com.raltetor.common.BaseActivity;
import com.raltetor.db.NoticeDao;

import java.util.ArrayList;
import java.util.List;

import me.xiaonian.android.ioc.ContentView;
import me.xiaonian.android.ioc.ViewInject;

/**
 * The stored activity notices, like NoticeSystemActivity does for system notices.
 */
@ContentView(R.layout.activity_notice)
public class NoticeActActivity extends BaseActivity<NoticeActActivity> {

    @ViewInject(R.id.list)
    ListView listView;

    private NoticeActListAdapter noticeActListAdapter;

    private NoticeDao noticeDao = new NoticeDao();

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
        noticeDao.setUserSystemNoticeRead(globalData.user.getInteger("id"), "activity");
    }

    @Override
    protected void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        Drawable backgroundDrawable = getResources().getDrawable(R.drawable.action_bar_bg);
        actionBar.setBackgroundDrawable(backgroundDrawable);
        actionBar.setTitle("活动通知");
    }

    @Override
    protected void initUI() {
        noticeActListAdapter = new NoticeActListAdapter(this, notices);
        listView.setAdapter(noticeActListAdapter);
    }

    @Override
    protected void initData() {
        int userId = globalData.user.getInteger("id");
        for (JSONObject notice : noticeDao.listSystemNoticeByUser(userId, "activity")) {
            JSONObject noticeJSON = JSONObject.parseObject(notice.getString("content"));
            noticeJSON.put("time", notice.getLongValue("time"));
            notices.add(noticeJSON);
        }
        noticeActListAdapter.notifyDataSetChanged();
    }
}
