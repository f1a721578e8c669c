package com.raltetor.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.raltetor.R;
import com.raltetor.common.APIRequestListener;
import com.raltetor.common.BaseActivity;
import com.raltetor.common.ui.Alert;
import com.raltetor.format.ModelFormat;
import com.raltetor.service.InviteService;
import com.raltetor.util.UserHeadImageLoader;
import com.raltetor.view.ScoreView;

import me.xiaonian.android.ioc.ContentView;
import me.xiaonian.android.ioc.ViewInject;
import me.xiaonian.android.ioc.event.OnClick;

/**
 * One invite (extra inviteId). The invited user accepts or refuses it; the sender edits or cancels
 * it and, once it is accepted, scores it. States: -2 cancelled, -1 refused, 0 pending, 1 accepted,
 * 2 done.
 */
@ContentView(R.layout.activity_invite)
public class InviteActivity extends BaseActivity<InviteActivity> {

    private static final int REQUEST_CODE_FOR_EDIT = 1;

    private static final String[] STATES = {"已取消", "已拒绝", "等待接受", "已接受", "已完成"};

    @ViewInject(R.id.head_image_view)
    ImageView headImageView;

    @ViewInject(R.id.name_text_view)
    TextView nameTextView;

    @ViewInject(R.id.state_text_view)
    TextView stateTextView;

    @ViewInject(R.id.time_text_view)
    TextView timeTextView;

    @ViewInject(R.id.location_text_view)
    TextView locationTextView;

    @ViewInject(R.id.reward_text_view)
    TextView rewardTextView;

    @ViewInject(R.id.description_text_view)
    TextView descriptionTextView;

    @ViewInject(R.id.score_view)
    ScoreView scoreView;

    @ViewInject(R.id.accept_button)
    View acceptButton;

    @ViewInject(R.id.refuse_button)
    View refuseButton;

    @ViewInject(R.id.edit_button)
    View editButton;

    @ViewInject(R.id.cancel_button)
    View cancelButton;

    private InviteService inviteService = new InviteService(this);

    private int inviteId;

    private JSONObject inviteJSON;

    private APIRequestListener inviteListener = new APIRequestListener() {
        @Override
        public void onResultData(JSONObject json, JSONObject data) {
            updateUI(data.getJSONObject("invite"));
        }

        @Override
        public void onRequestDone() {
            loadingDialog.done();
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // EditInviteActivity answers with the server's copy of the invite.
        if (requestCode == REQUEST_CODE_FOR_EDIT && data != null) {
            updateUI(JSONObject.parseObject(data.getStringExtra("inviteJSON")));
        }
    }

    @Override
    protected void handleIntent(Intent intent) {
        inviteId = intent.getIntExtra("inviteId", 0);
    }

    @Override
    protected void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        Drawable backgroundDrawable = getResources().getDrawable(R.drawable.action_bar_bg);
        actionBar.setBackgroundDrawable(backgroundDrawable);
        actionBar.setTitle("邀约");
    }

    @Override
    protected void initUI() {
        scoreView.setTip("为对方评分");
        scoreView.setOnScoreListener(new ScoreView.OnScoreListener() {
            @Override
            public void onScore(int score) {
                inviteService.score(inviteId, score, new APIRequestListener() {
                    @Override
                    public void onResultData(JSONObject json, JSONObject data) {
                        Alert.info("评分成功");
                    }
                });
            }
        });
    }

    @Override
    protected void initData() {
        inviteService.getInvite(inviteId, inviteListener);
        loadingDialog.loading("正在加载数据...");
    }

    private void updateUI(JSONObject invite) {
        inviteJSON = invite;
        int me = globalData.user.getInteger("id");
        boolean sent = invite.getInteger("from") == me;
        int state = invite.getInteger("state");

        JSONObject userJSON = invite.getJSONObject(sent ? "toUser" : "fromUser");
        nameTextView.setText(ModelFormat.formatUserFullname(userJSON));
        UserHeadImageLoader.loadUserHeadImage(this, headImageView, userJSON);
        stateTextView.setText(STATES[state + 2]);
        timeTextView.setText(invite.getString("time"));
        locationTextView.setText(invite.getString("location"));
        rewardTextView.setText(invite.getString("reward") + "门票");
        descriptionTextView.setText(invite.getString("description"));
        scoreView.setScore(invite.getIntValue("score"));

        acceptButton.setVisibility(!sent && state == 0 ? View.VISIBLE : View.GONE);
        refuseButton.setVisibility(!sent && state == 0 ? View.VISIBLE : View.GONE);
        editButton.setVisibility(sent && (state == 0 || state == 1) ? View.VISIBLE : View.GONE);
        cancelButton.setVisibility(sent && (state == 0 || state == 1) ? View.VISIBLE : View.GONE);
        scoreView.setScoreEnabled(sent && state >= 1);
        scoreView.setVisibility(sent && state >= 1 ? View.VISIBLE : View.GONE);
    }

    @OnClick({R.id.accept_button, R.id.refuse_button, R.id.cancel_button})
    public void setState(View view) {
        int state = view.getId() == R.id.accept_button ? 1 : view.getId() == R.id.refuse_button ? -1 : -2;
        inviteService.setInviteState(inviteId, state, globalData.user.getInteger("id"), inviteListener);
        loadingDialog.loading("正在提交...");
    }

    @OnClick(R.id.edit_button)
    public void edit(View view) {
        Intent intent = new Intent(this, EditInviteActivity.class);
        intent.putExtra("inviteJSON", inviteJSON.toJSONString());
        startActivityForResult(intent, REQUEST_CODE_FOR_EDIT);
    }
}
