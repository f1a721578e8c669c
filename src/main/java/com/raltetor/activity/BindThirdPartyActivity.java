/*
 * Verifies a phone number by SMS captcha and links a third-party login to the account behind it.
 * getCaptcha requests a code and starts a 60-second countdown on a worker thread, which posts each
 * tick to a main-thread Handler that updates the button. submit checks the code: if the server
 * returns a user, the third party is bound to that id and the user JSON is returned; otherwise the
 * phone number is returned for registration. Both outcomes finish with result code 0, so the
 * caller tells them apart by the "user" or "phone" extra.
 */
package com.raltetor.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.raltetor.R;
import com.raltetor.common.APIRequestListener;
import com.raltetor.common.BaseActivity;
import com.raltetor.common.ui.Alert;
import com.raltetor.service.UserService;
import com.raltetor.util.EditTextUtil;

import me.xiaonian.android.ioc.ContentView;
import me.xiaonian.android.ioc.ViewInject;
import me.xiaonian.android.ioc.event.OnClick;

@ContentView(R.layout.activity_bind_third_party)
public class BindThirdPartyActivity extends BaseActivity<BindThirdPartyActivity> {

    private UserService userService = new UserService(this);

    private String thirdPartyName;

    private String thirdPartyIdentifier;

    private int entryType;


    @ViewInject(R.id.phone_edit_text)
    EditText phoneEditText;

    @ViewInject(R.id.captcha_edit_text)
    EditText captchaEditText;

    @ViewInject(R.id.get_captcha_button)
    TextView getCaptchaButton;


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the flag ends the countdown loop after its current sleep, so the thread stops
        // posting updates for a destroyed screen.
        this.running = false;
    }

    @Override
    protected void handleIntent(Intent intent) {
        // These two values identify the login to attach and are passed unchanged to bindThirdParty
        // in doBind.
        thirdPartyName = intent.getStringExtra("third_party");
        thirdPartyIdentifier = intent.getStringExtra("identifier");
    }

    @Override
    protected void initActionBar() {
        ActionBar actionBar = this.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        Drawable backgroundDrawable = getResources().getDrawable(R.drawable.action_bar_bg);
        actionBar.setBackgroundDrawable(backgroundDrawable);
        actionBar.setTitle("绑定手机号");
    }


    @OnClick(R.id.get_captcha_button)
    public void getCaptcha(View view) {
        // The button stays disabled through the request and the whole countdown, so repeat taps in
        // that window do nothing.
        if (getCaptchaButton.isEnabled()) {
            // The phone field is locked together with the button. Only the error path unlocks it;
            // after a successful send it stays disabled.
            phoneEditText.setEnabled(false);
            getCaptchaButton.setEnabled(false);
            getCaptchaButton.setText("验证码发送中");

            String phone = phoneEditText.getText().toString();
            userService.sendBindCaptcha(phone, new APIRequestListener() {
                @Override
                public void onResultData(JSONObject success, JSONObject data) {
                    // A new thread starts on each successful send. The button stays disabled until
                    // the previous countdown posts 0, which keeps two countdowns from starting
                    // together.
                    new Thread(new TimeCountRunnable()).start();
                }

                @Override
                public void onResultError(boolean isSuccess, JSONObject result, String message) {
                    phoneEditText.setEnabled(true);
                    getCaptchaButton.setEnabled(true);
                    getCaptchaButton.setText("获取验证码");
                    Alert.info(message);
                }
            });
        }
    }


    @OnClick(R.id.submit_button)
    public void submit(View view) {
        String phone = EditTextUtil.getStringValue(phoneEditText);
        String captcha = EditTextUtil.getStringValue(captchaEditText);

        userService.checkBindCaptcha(phone, captcha, new APIRequestListener() {
            @Override
            public void onResultData(JSONObject success, JSONObject data) {
                final JSONObject userJSON = data.getJSONObject("user");
                // A user object in the reply means the phone already belongs to an account, so
                // that account is bound. Without one, the phone is handed back so the caller can
                // register it.
                if (userJSON != null) {
                    doBind(userJSON);
                } else {
                    doRegister();
                }
            }

            @Override
            public void onResultError(boolean isSuccess, JSONObject result, String message) {
                // isSuccess true means the server answered but rejected the code. false is
                // reported as a network failure.
                Alert.info(isSuccess ? "验证码错误" : "网络连接失败，请稍后再试");
            }
        });
    }


    private void doBind(final JSONObject userJSON) {
        final int userId = userJSON.getInteger("id");
        userService.bindThirdParty(userId, thirdPartyName, thirdPartyIdentifier, new APIRequestListener() {
            @Override
            public void onResultData(JSONObject success, JSONObject data) {
                Intent dataIntent = new Intent();
                // The user is returned as a JSON string because an Intent extra cannot carry the
                // JSONObject itself.
                dataIntent.putExtra("user", userJSON.toJSONString());
                BindThirdPartyActivity.this.setResult(0, dataIntent);
                BindThirdPartyActivity.this.finish();
            }
        });
    }

    private void doRegister() {
        Intent data = new Intent();
        data.putExtra("phone", EditTextUtil.getStringValue(phoneEditText));
        this.setResult(0, data);
        finish();
    }

    /**
     * The no-argument Handler binds to the Looper of the thread constructing the activity, which
     * is the main thread, so handleMessage may touch views. Any tick above 0 shows the seconds
     * left, and 0 restores the label and re-enables the button.
     */
    private Handler setTimeCountHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int time = msg.getData().getInt("time");
            if (time > 0) {
                getCaptchaButton.setText(time + "秒后重试");
            } else {
                getCaptchaButton.setText("获取验证码");
                getCaptchaButton.setEnabled(true);
            }
        }
    };

    /**
     * This is volatile so the worker thread sees the false written by onDestroy on the main
     * thread.
     */
    private volatile boolean running = true;

    private class TimeCountRunnable implements Runnable {
        @Override
        public void run() {
            // The loop counts from 60 down to 0 inclusive, sending 61 messages about a second
            // apart. If running turns false first, the loop exits before the 0 message and the
            // button stays disabled.
            int time = 60;
            while (time >= 0 && running) {
                Message msg = new Message();
                Bundle data = new Bundle();
                // The Bundle is attached before it is filled, which works because it is the same
                // object, so the time value still travels with the message.
                msg.setData(data);
                data.putInt("time", time);
                BindThirdPartyActivity.this.setTimeCountHandler.sendMessage(msg);
                time--;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // An interrupt is only logged; the loop keeps counting and checks running
                    // again on the next pass.
                    e.printStackTrace();
                }
            }
        }
    }
}
