/*
 * Loads an activity's existing comments when the screen starts and posts a new comment when the
 * send item is chosen. initData creates the ActivityService that send later uses, so send depends
 * on initData having run first. Both server callbacks write into the shared comments list. The
 * initial load appends comments in server order, while a newly posted comment goes to index 0 just
 * before the screen finishes.
 */
package com.raltetor.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.raltetor.R;
import com.raltetor.common.APIRequestListener;
import com.raltetor.common.BaseActivity;
import com.raltetor.service.ActivityService;

import java.util.ArrayList;
import java.util.List;

import me.xiaonian.android.ioc.ContentView;
import me.xiaonian.android.ioc.ViewInject;

/**
 * Comment composer for the activity given in the "activityId" extra. It finishes with result
 * QuestionAndAnswers.QUES_AND_ANSWER once the server accepts a comment.
 */
@ContentView(R.layout.activity_anwers_push_coment)
public class AnswersPushCommentActivity extends BaseActivity<AnswersPushCommentActivity> {

    /**
     * This is the target of both the comment fetch and the post. It is 0 when the extra is
     * missing.
     */
    private int activityId;

    private boolean showSoftInput;

    /**
     * This is null until initData assigns it.
     */
    private ActivityService activityService;

    private List<JSONObject> comments = new ArrayList<JSONObject>();

    @ViewInject(R.id.publishtext)
    EditText publistext;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_publshcomment, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_send:
                this.send();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    protected void handleIntent(Intent intent) {
        activityId = intent.getIntExtra("activityId", 0);
        showSoftInput = intent.getBooleanExtra("showSoftInput", false);
    }

    @Override
    protected void initActionBar() {
        ActionBar actionBar = this.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        Drawable backgroundDrawable = getResources().getDrawable(R.drawable.action_bar_bg);
        actionBar.setBackgroundDrawable(backgroundDrawable);
        actionBar.setTitle("");
    }

    /**
     * The field initialiser runs when the activity is constructed, so the listener exists before
     * initData passes it to getComments.
     */
    private APIRequestListener getCommentsAPIRequestListener = new APIRequestListener() {
        @Override
        public void onResultData(JSONObject success, JSONObject data) {
            JSONArray array = data.getJSONArray("comments");
            for (int i = 0; i < array.size(); i++) {
                comments.add(array.getJSONObject(i));
            }
        }

        @Override
        public void onResultError(boolean isSuccess, JSONObject result, String message) {

        }
    };

    private void send() {
        String content = publistext.getText().toString();
        // Empty input is dropped silently, with no message shown and no request made.
        if (content.length() == 0) {
            return;
        }
        // The field is cleared as soon as the request is sent, not when it succeeds.
        publistext.setText("");
        int userId = globalData.user.getInteger("id");
        activityService.comment(activityId, userId, content, commentAPIRequestListener);
    }

    private APIRequestListener commentAPIRequestListener = new APIRequestListener() {
        @Override
        public void onResultData(JSONObject success, JSONObject data) {
            JSONObject commentJSON = data.getJSONObject("comment");
            comments.add(0, commentJSON);
            // No data Intent is attached, so a caller can only check for the
            // QuestionAndAnswers.QUES_AND_ANSWER result code.
            AnswersPushCommentActivity.this.setResult(QuestionAndAnswers.QUES_AND_ANSWER);
            finish();
        }

        @Override
        public void onResultError(boolean isSuccess, JSONObject result, String message) {
            // Errors are left to the base listener's handling.
            super.onResultError(isSuccess, result, message);
        }
    };

    @Override
    protected void initData() {
        // The service is built here instead of at field initialisation. send relies on this
        // assignment having happened.
        activityService = new ActivityService(this);
        activityService.getComments(activityId, getCommentsAPIRequestListener);
    }
}
