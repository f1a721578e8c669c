/*
 * Lets the signed-in user type a report or a feedback note, sends it through FeedbackService and
 * closes the screen once the request succeeds. The mode flag read in handleIntent is what
 * initActionBar, initUI and submit branch on. It therefore has to be set before they run.
 */
package com.raltetor.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.raltetor.R;
import com.raltetor.common.APIRequestListener;
import com.raltetor.common.BaseActivity;
import com.raltetor.common.ui.Alert;
import com.raltetor.common.ui.LoadingDialog;
import com.raltetor.service.FeedbackService;
import com.raltetor.util.EditTextUtil;
import com.raltetor.util.StrKit;

import me.xiaonian.android.ioc.ContentView;
import me.xiaonian.android.ioc.ViewInject;
import me.xiaonian.android.ioc.event.OnClick;

/**
 * The extra "jubao" picks the wording: PartyActivity.PARTY_ACTIVITY_JUBAO gives the first set of
 * title, hint and empty-input strings, and any other value, including the default 0, gives the
 * second.
 */
@ContentView(R.layout.activity_feedback)
public class FeedbackActivity extends BaseActivity<FeedbackActivity> {

    /**
     * The service is built at field initialisation with this activity, so every submit on this
     * screen reuses the same instance.
     */
    private FeedbackService feedbackService = new FeedbackService(this);
    private LoadingDialog loadingDialog;

    @ViewInject(R.id.content_edit_text)
    EditText contentEditText;
    /**
     * Holds the "jubao" intent extra; it is only ever compared with
     * PartyActivity.PARTY_ACTIVITY_JUBAO.
     */
    private int isparty;



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in initActionBar simply closes this screen instead of
            // navigating to a declared parent.
            case android.R.id.home: {
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void handleIntent(Intent intent) {
          isparty= intent.getIntExtra("jubao", 0);
    }

    @Override
    protected void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        Drawable bgDrawable = getResources().getDrawable(R.drawable.action_bar_bg);
        actionBar.setBackgroundDrawable(bgDrawable);

        if(isparty==PartyActivity.PARTY_ACTIVITY_JUBAO){
            actionBar.setTitle("举报");
        }else{
            actionBar.setTitle("反馈");
        }
    }

    @Override
    protected void initUI() {
        if(isparty==PartyActivity.PARTY_ACTIVITY_JUBAO){
            contentEditText.setHint("请在此填写您的举报意见");
        }else{
            contentEditText.setHint("请在此填写您的反馈意见");
        }
        // Created here and used in submit, so initUI must have run before the submit button can be
        // handled.
        loadingDialog = new LoadingDialog(this);
    }

    @OnClick(R.id.submit_button)
    public void submit(View v) {
        String content = EditTextUtil.getStringValue(contentEditText);
        // Blank input stops before any request is made and shows the empty-input message that
        // matches the current mode.
        if (StrKit.isBlank(content)) {
            if(isparty==PartyActivity.PARTY_ACTIVITY_JUBAO){
                Alert.info("举报意见不能为空");
            }else{
                Alert.info("反馈意见不能为空");
            }
            return;
        }

        // Requires a logged-in user whose JSON has an "id"; getInteger returns an Integer that is
        // unboxed to int here.
        int userId = globalData.user.getInteger("id");
        feedbackService.addFeedback(userId, content, new APIRequestListener() {
            @Override
            public void onResultData(JSONObject result, JSONObject data) {
                // On success the loading dialog is dismissed, thanks are shown and the activity
                // finishes.
                loadingDialog.done();
                Alert.info("提交成功，感谢您的宝贵意见");
                finish();
            }
        });
        // The dialog is shown right after the request is started; the success callback above is
        // what dismisses it.
        loadingDialog.loading("正在提交...");
    }
}
