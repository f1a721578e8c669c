/*
 * Lets the user write a comment on an activity and send it from the menu. handleIntent reads the
 * activity id, initData creates the ActivityService, and send posts the text through it. On
 * success the new comment is added to a local list, result code 4547 is set and the screen closes.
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

@ContentView(R.layout.activity_publishcomment)
public class GfhdActPublishComment extends BaseActivity<GfhdActPublishComment> {

    /**
     * Created in initData, not at field declaration, so send depends on initData having run first.
     */
    private ActivityService activityService;
    /**
     * Falls back to activity id 0 when the "activityId" extra is missing.
     */
    private int activityId;
    private List<JSONObject> comments = new ArrayList<JSONObject>();
    @ViewInject(R.id.publishtext)
    EditText publistext;

    /**
     * Read from the intent extra and false when that extra is missing.
     */
    private boolean showSoftInput;

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_publshcomment, menu);
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_send:
                send();
                break;
            default:
                flag = super.onOptionsItemSelected(item);
                break;
        }
        return flag;
    }

    @Override
    protected void handleIntent(Intent intent) {
        activityId = intent.getIntExtra("activityId", 0);
        showSoftInput = intent.getBooleanExtra("showSoftInput", false);
    }

    @Override
    protected void initActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        Drawable drawable = getResources().getDrawable(R.drawable.action_bar_bg);
        actionBar.setBackgroundDrawable(drawable);
        actionBar.setTitle("");
    }

    @Override
    protected void initData() {
        activityService = new ActivityService(this);
    }


    /**
     * Appends the comments it receives without clearing the list first, so each call adds to what
     * is already there; a missing "comments" array throws when size is called.
     */
    private APIRequestListener getCommentsAPIRequestListener = new APIRequestListener() {
        @Override
        public void onResultError(boolean requestOK, JSONObject json, String error) {
        }
        @Override
        public void onResultData(JSONObject json, JSONObject data) {
            JSONArray array = data.getJSONArray("comments");
            for (int i = 0; i < array.size(); i++) {
                comments.add(array.getJSONObject(i));
            }
        }
    };

    /**
     * Handles the response to send; the error case calls the base listener.
     */
    private APIRequestListener commentAPIRequestListener = new APIRequestListener() {
        @Override
        public void onResultError(boolean requestOK, JSONObject json, String error) {
            super.onResultError(requestOK, json, error);
        }
        @Override
        public void onResultData(JSONObject json, JSONObject data) {
            JSONObject commentJSON = data.getJSONObject("comment");
            comments.add(0, commentJSON);
            // The caller has to check for this exact result code, not RESULT_OK, to know a comment
            // was posted.
            setResult(4547);
            // On error the screen stays open and shows the error; the text was already cleared in send().
            finish();
        }
    };

    private void send() {
        // Empty text sends nothing; the field is cleared before the request is sent.
        String content = publistext.getText().toString();
        if (content.length() == 0) {
            return;
        }
        publistext.setText("");
        int userId = globalData.user.getInteger("id");
        activityService.comment(activityId, userId, content, commentAPIRequestListener);
    }
}
