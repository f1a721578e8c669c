package com.raltetor.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.raltetor.R;
import com.raltetor.adapter.ActivityCommentListAdapter;
import com.raltetor.common.APIRequestListener;
import com.raltetor.common.BaseActivity;
import com.raltetor.service.ActivityService;
import com.raltetor.util.EditTextUtil;
import com.raltetor.util.StrKit;

import java.util.ArrayList;
import java.util.List;

import me.xiaonian.android.ioc.ContentView;
import me.xiaonian.android.ioc.ViewInject;
import me.xiaonian.android.ioc.event.OnClick;

/**
 * The comments of an activity (extra activityId) with a box to write one; showSoftInput opens the
 * keyboard on the box at once.
 */
@ContentView(R.layout.activity_act_comment)
public class ActCommentActivity extends BaseActivity<ActCommentActivity> {

    @ViewInject(R.id.list)
    ListView listView;

    @ViewInject(R.id.content_edit_text)
    EditText contentEditText;

    private ActivityService activityService = new ActivityService(this);

    private int activityId;

    private boolean showSoftInput;

    private List<JSONObject> comments = new ArrayList<JSONObject>();

    private ActivityCommentListAdapter activityCommentListAdapter;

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
        showSoftInput = intent.getBooleanExtra("showSoftInput", false);
    }

    @Override
    protected void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        Drawable backgroundDrawable = getResources().getDrawable(R.drawable.action_bar_bg);
        actionBar.setBackgroundDrawable(backgroundDrawable);
        actionBar.setTitle("评论");
    }

    @Override
    protected void initUI() {
        activityCommentListAdapter = new ActivityCommentListAdapter(this, comments);
        listView.setAdapter(activityCommentListAdapter);
        if (showSoftInput) {
            contentEditText.requestFocus();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    @Override
    protected void initData() {
        activityService.getComments(activityId, new APIRequestListener() {
            @Override
            public void onResultData(JSONObject json, JSONObject data) {
                JSONArray array = data.getJSONArray("comments");
                for (int i = 0; i < array.size(); i++) {
                    comments.add(array.getJSONObject(i));
                }
                activityCommentListAdapter.notifyDataSetChanged();
            }
        });
    }

    @OnClick(R.id.comment_button)
    public void comment(View view) {
        String content = EditTextUtil.getStringValue(contentEditText);
        if (StrKit.isBlank(content)) {
            return;
        }
        activityService.comment(activityId, globalData.user.getInteger("id"), content, new APIRequestListener() {
            @Override
            public void onResultData(JSONObject json, JSONObject data) {
                contentEditText.setText("");
                comments.add(0, data.getJSONObject("comment"));
                activityCommentListAdapter.notifyDataSetChanged();
            }
        });
    }
}
