/*
 * Lets the user write a comment on one gossip post and send it from the menu. handleIntent reads
 * the post id, send posts the text through GossipService, and on success the screen sets a result
 * code and closes. FinancialActivity starts this screen for a result and reloads its comments when
 * it returns.
 */
package com.raltetor.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.raltetor.R;
import com.raltetor.common.APIRequestListener;
import com.raltetor.common.BaseActivity;
import com.raltetor.service.GossipService;

import java.util.ArrayList;
import java.util.List;

import me.xiaonian.android.ioc.ContentView;
import me.xiaonian.android.ioc.ViewInject;

@ContentView(R.layout.activity_financila_pushcomment)
public class FinancialPushcommentActivity extends BaseActivity<FinancialPushcommentActivity> {
    private GossipService gossipService = new GossipService(this);
    /**
     * Falls back to post id 1 when the "gossipId" extra is missing.
     */
    private int gossipId;
    /**
     * Receives the posted comment on success; the list exists only as long as this screen.
     */
    private List<JSONObject> comments = new ArrayList<JSONObject>();
    @ViewInject(R.id.publishtext)
    EditText publistext;

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_publshcomment, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Home closes the screen without sending; the send item calls send.
     */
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
        gossipId = intent.getIntExtra("gossipId", 1);
    }


    @Override
    protected void initActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        Drawable drawable = getResources().getDrawable(R.drawable.action_bar_bg);
        actionBar.setBackgroundDrawable(drawable);
        actionBar.setTitle("");
    }

    private APIRequestListener commentAPIRequestListener = new APIRequestListener() {
        @Override
        public void onResultError(boolean requestOK, JSONObject json, String error) {
            super.onResultError(requestOK, json, error);
        }

        @Override
        public void onResultData(JSONObject json, JSONObject data) {
            JSONObject commentJSON = data.getJSONObject("comment");
            comments.add(0, commentJSON);
            // Sets REQUEST_CODE_FINANCIA as the result code; FinancialActivity reloads based on
            // its request code, not on this value.
            setResult(FinancialActivity.REQUEST_CODE_FINANCIA);
            finish();
        }
    };

    private void send() {
        // Empty text sends nothing; the field is cleared before the request, so if it fails the
        // text is gone and the screen stays open.
        String content = publistext.getText().toString();
        if (content.length() == 0) {
            return;
        }
        publistext.setText("");
        int userId = globalData.user.getInteger("id");
        gossipService.comment(gossipId, userId, content, commentAPIRequestListener);
    }
}
