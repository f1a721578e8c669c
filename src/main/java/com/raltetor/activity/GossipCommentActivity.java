package com.raltetor.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.raltetor.R;
import com.raltetor.adapter.GossipCommentListAdapter;
import com.raltetor.common.APIRequestListener;
import com.raltetor.common.BaseActivity;
import com.raltetor.service.GossipService;

import java.util.ArrayList;
import java.util.List;

import me.xiaonian.android.ioc.ContentView;
import me.xiaonian.android.ioc.ViewInject;
import me.xiaonian.android.ioc.event.OnClick;

@ContentView(R.layout.activity_gossip_comment)
public class GossipCommentActivity extends BaseActivity<GossipCommentActivity> {

    /**
     * Same value as GfhdActivity.REQUEST_CODE_FOR_SHARE.
     */
    public static final int REQUEST_CODE_FOR_SHARE = 4543;

    @ViewInject(R.id.content_text_view)
    TextView contentTextView;
    @ViewInject(R.id.list)
    ListView listView;
    @ViewInject(R.id.content_edit_text)
    EditText contentEditText;

    /**
     * Built in a field initializer, during construction and before onCreate runs.
     */
    private GossipService gossipService = new GossipService(this);
    private GossipCommentListAdapter gossipCommentListAdapter;
    private int gossipId;
    private JSONObject gossipJSON;
    private List<JSONObject> comments = new ArrayList<>();

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_gossip_comment, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            case R.id.menu_share:
                share();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    protected void handleIntent(Intent intent) {
        // Defaults to 1 when the extra is missing, unlike GfhdActivity, which uses 0.
        gossipId = intent.getIntExtra("gossipId", 1);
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
        gossipCommentListAdapter = new GossipCommentListAdapter(this, comments);
        listView.setAdapter(gossipCommentListAdapter);
    }

    @Override
    protected void initData() {
        int userId = globalData.user.getInteger("id");
        // Both requests ignore errors, so on failure gossipJSON stays null and the list stays
        // empty.
        gossipService.getGossip(userId, gossipId
                , new APIRequestListener() {
                    @Override
                    public void onResultData(JSONObject json, JSONObject data) {
                        gossipJSON = data.getJSONObject("gossip");
                        fillInfo();
                    }

                    @Override
                    public void onResultError(boolean requestOK, JSONObject json, String error) {
                    }
                });

        gossipService.getComments(gossipId, new APIRequestListener() {
            @Override
            public void onResultData(JSONObject json, JSONObject data) {
                // Appends, so a repeated response would duplicate comments.
                JSONArray array = data.getJSONArray("comments");
                for (int i = 0; i < array.size(); i++) {
                    comments.add(array.getJSONObject(i));
                }
                gossipCommentListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onResultError(boolean requestOK, JSONObject json, String error) {
            }
        });
    }

    private void fillInfo() {
        String content = gossipJSON.getString("content");
        contentTextView.setText(content);
        Log.d("*****","gossipJSON"+gossipJSON.toString());
    }

    @OnClick(R.id.comment_button)
    public void doComment(View view) {
        String content = contentEditText.getText().toString();
        // Only empty input is rejected. Whitespace-only text is still sent.
        if (content.length() == 0) {
            return;
        }

        // Cleared as soon as the request is sent, not when it succeeds.
        contentEditText.setText("");
        int userId = globalData.user.getInteger("id");
        gossipService.comment(gossipId, userId, content, commentAPIRequestListener);
    }

    private APIRequestListener commentAPIRequestListener = new APIRequestListener() {
        @Override
        public void onResultData(JSONObject json, JSONObject data) {
            JSONObject commentJSON = data.getJSONObject("comment");
            // Inserted at index 0 so the new comment appears at the top.
            comments.add(0, commentJSON);
            gossipCommentListAdapter.notifyDataSetChanged();
        }

        @Override
        public void onResultError(boolean requestOK, JSONObject json, String error) {
            super.onResultError(requestOK, json, error);
        }
    };

    @OnClick(R.id.btn)
    public void tougao(View view) {
        Intent intent = new Intent(this, TalkActivity.class);
        // The gossip user is passed as a JSON string, not as an object.
        intent.putExtra("userJSON", globalData.gossipUser.toJSONString());
        startActivity(intent);
    }
    private void share() {
        // Needs gossipJSON, which is set only after getGossip succeeds; until then share does nothing.
        if (gossipJSON == null) {
            return;
        }
        Intent intent = new Intent(this, ShareActivity.class);
        intent.putExtra("url", "http://app.example:9999/gossip/" + gossipId);
        intent.putExtra("title", "门徒八卦");
        intent.putExtra("content", gossipJSON.getString("content"));
        // Here shareImage is an int drawable id, while GfhdActivity passes a poster URL string, so
        // ShareActivity receives both types under this key.
        intent.putExtra("shareImage", R.drawable.gossip_image);
        startActivityForResult(intent, REQUEST_CODE_FOR_SHARE);
    }
}
