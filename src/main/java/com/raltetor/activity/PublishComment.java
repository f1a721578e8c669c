/*
 * Posts a comment on one gossip item. handleIntent takes the gossip id from the intent. The action
 * bar's send item calls send, which passes the gossip id, the current user's id and the text to
 * GossipService together with a listener, and the activity then closes. On success the listener
 * puts the returned "comment" object at the front of a local list.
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

@ContentView(R.layout.activity_publishcomment)
public class PublishComment extends BaseActivity<PublishComment> {

    @ViewInject(R.id.publishtext)
    EditText publistext;

    private GossipService gossipService = new GossipService(this);
    private List<JSONObject> comments = new ArrayList<JSONObject>();
    /**
     * Defaults to 1 when the intent carries no "gossipId" extra.
     */
    private int gossipId;

    private APIRequestListener commentAPIRequestListener = new APIRequestListener() {

        @Override
        public void onResultData(JSONObject json, JSONObject data) {
            final JSONObject commentJSON = data.getJSONObject("comment");
            // Index 0 keeps the newest comment first in the list.
            comments.add(0, commentJSON);
        }

        @Override
        public void onResultError(boolean requestOK, JSONObject json, String error) {
            // Only delegates, so errors get the base listener's handling.
            super.onResultError(requestOK, json, error);
        }

    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_publshcomment, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts true so that both handled items report the event as consumed; only the default
        // branch asks the superclass.
        boolean result = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_send:
                send();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    protected void handleIntent(Intent intent) {
        gossipId = intent.getIntExtra("gossipId", 1);
    }

    @Override
    protected void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        final Drawable backgroundDrawable = getResources().getDrawable(R.drawable.action_bar_bg);
        actionBar.setBackgroundDrawable(backgroundDrawable);
    }

    private void send() {
        final String content = publistext.getText().toString();

        // 文本为空，不发送
        if (content.length() == 0) {
            return;
        }

        // The box is cleared before the request is made, whatever its outcome.
        publistext.setText("");
        // getInteger yields an Integer that is unboxed here, so a user object without "id" throws
        // NullPointerException.
        final int userId = globalData.user.getInteger("id");
        gossipService.comment(gossipId, userId, content, commentAPIRequestListener);
        // Closes at once without waiting for the request, so the listener runs after the screen
        // has gone; a failure is still told in a toast.
        finish();
    }
}
