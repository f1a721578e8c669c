/*
 * Phone sign-in screen that both registers new users and logs in existing ones, plus QQ and WeChat
 * login. getCaptcha calls preRegister, and the reply sets entryType, so done_btn either logs in or
 * checks the captcha and moves on to FillUserInfoActivity. Third-party logins first get an openid,
 * then ask the server for a linked user. An unknown id opens the bind screen for a result, and
 * that result either logs the user in or continues to registration carrying the third-party name
 * and id. A background countdown posts one message per second to a main-thread handler, which
 * drives the captcha button.
 */
package com.raltetor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.raltetor.App;
import com.raltetor.R;
import com.raltetor.common.APIRequestListener;
import com.raltetor.common.BaseActivity;
import com.raltetor.common.ui.Alert;
import com.raltetor.service.UserService;
import com.raltetor.util.EditTextUtil;
import com.raltetor.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import me.xiaonian.android.ioc.ContentView;
import me.xiaonian.android.ioc.ViewInject;
import me.xiaonian.android.ioc.event.OnClick;

@ContentView(R.layout.activity_register)
public class RegisterActivity extends BaseActivity<RegisterActivity> {
    /**
     * Values for entryType; it starts at 0, so submit does nothing until a preRegister reply has
     * arrived.
     */
    private static final int ENTRY_REGISTER = 1;
    private static final int ENTRY_LOGIN = 2;

    /**
     * Request code for the bind screen, checked in onActivityResult.
     */
    public static final int REQUEST_CODE_FOR_BIND = 423;

    /**
     * Set in onCreate, which gives static access to the running screen, for example to call
     * onWeXinLoginState.
     */
    public static RegisterActivity instance;

    @ViewInject(R.id.phone_edit_text)
    EditText phoneEditText;

    @ViewInject(R.id.captcha_edit_text)
    EditText captchaEditText;

    @ViewInject(R.id.invite_edit_text)
    EditText inviteCodeEditText;

    @ViewInject(R.id.get_captcha_button)
    TextView getCaptchaButton;

    private UserService userService = new UserService(this);

    private boolean fromFake;

    /**
     * Starts true, so onDestroy also finishes FakeMainActivity unless a back press from the fake
     * path cleared it.
     */
    private boolean finishFake = true;

    /**
     * Cleared in onDestroy so that the countdown loop stops within about a second.
     */
    private boolean running = true;

    /**
     * Runs off the UI thread and sends 61 messages, 60 down to 0, one second apart; only the
     * handler touches views.
     */
    private class TimeCountRunnable implements Runnable{

        @Override
        public void run() {
            int seconds = 60;
            while (seconds >= 0 && running) {
                Message msg = new Message();
                Bundle data = new Bundle();
                msg.setData(data);

                data.putInt("time", seconds);
                setTimeCountHandler.sendMessage(msg);

                seconds--;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Built with the default constructor, so it binds to the thread that creates the activity and
     * runs handleMessage there.
     */
    private Handler setTimeCountHandler = new Handler(){
        public void handleMessage(Message msg) {
            int seconds = msg.getData().getInt("time");
            // At 0 the text is reset and the button enabled again, so a new captcha can be
            // requested after 60 seconds.
            if (seconds > 0) {
                getCaptchaButton.setText(seconds + "秒后重试");
            } else {
                getCaptchaButton.setText("获取验证码");
                getCaptchaButton.setEnabled(true);
            }
        }
    };

    private int entryType;

    private Tencent mTencent;

    private IWXAPI wxApi;

    private String thirdPartyName;

    private String thirdPartyIdentifier;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is null when the bind screen closes without setting a result, and then nothing
        // happens.
        if (requestCode == REQUEST_CODE_FOR_BIND && data != null) {
            // A "user" extra means the id was bound to an existing account; otherwise its "phone"
            // starts registration with the third-party details.
            JSONObject loginedUser = JSONObject.parseObject(data.getStringExtra("user"));
            if (loginedUser != null) {
                onLoginSuccess(loginedUser);
            } else {
                String phone = data.getStringExtra("phone");

                Intent intent = new Intent(self, FillUserInfoActivity.class);
                intent.putExtra("phone", phone);
                intent.putExtra("third_party", thirdPartyName);
                intent.putExtra("identifier", thirdPartyIdentifier);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instance = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        running = false;

        // Back from the fake path sets finishFake to false and leaves FakeMainActivity running;
        // any other destroy finishes it.
        if (finishFake && FakeMainActivity.instance != null) {
            FakeMainActivity.instance.finish();
        }
    }

    @Override
    protected void handleIntent(Intent intent) {
        fromFake = intent.getBooleanExtra("fromFake", false);
    }


    @Override
    public void onBackPressed() {
        // Outside the fake path, back calls System.exit(0) and ends the whole process.
        if (fromFake) {
            finishFake = false;
            super.onBackPressed();
        } else {
            System.exit(0);
        }
    }

    @OnClick(R.id.protocol_view_part)
    public void showProtocol(View view) {
        // Shows a bundled HTML asset in WebViewActivity, titled from a string resource.
        String htmlPageURL = "file:///android_asset/mentor_register_protocol.html";
        startActivity(WebViewActivity.makeIntent(this, htmlPageURL, getString(R.string.mentor_register_protocol)));
    }

    @OnClick(R.id.done_btn)
    public void submit(View view) {
        if (entryType == ENTRY_REGISTER) {
            register();
        } else if (entryType == ENTRY_LOGIN) {
            login();
        }
    }

    @OnClick(R.id.get_captcha_button)
    public void getCaptcha(View view) {
        // The button stays disabled from the tap until the countdown ends or the request fails, so
        // repeated taps are ignored.
        if (getCaptchaButton.isEnabled()) {
            // Locks the phone field so that the number submitted later matches the one the captcha
            // was sent to.
            phoneEditText.setEnabled(false);
            getCaptchaButton.setEnabled(false);

            getCaptchaButton.setText("验证码发送中");

            String phone = phoneEditText.getText().toString();
            userService.preRegister(phone, new APIRequestListener() {
                @Override
                public void onResultData(JSONObject json, JSONObject data) {
                    // The countdown starts only once the server accepts the request.
                    new Thread(new TimeCountRunnable()).start();

                    // Only the presence of an "exist" key matters, not its value: any "exist"
                    // means login.
                    if (data.containsKey("exist")) {
                        entryType = ENTRY_LOGIN;
                    } else {
                        entryType = ENTRY_REGISTER;
                    }
                }

                @Override
                public void onResultError(boolean requestOK, JSONObject json, String error) {
                    // On failure the field, button and label are restored, so the user can retry
                    // at once.
                    phoneEditText.setEnabled(true);
                    getCaptchaButton.setEnabled(true);
                    getCaptchaButton.setText("获取验证码");

                    Alert.info(error);
                }
            });
        }
    }

    private void login() {
        String phone = phoneEditText.getText().toString();
        String captcha = captchaEditText.getText().toString();
        // Login also sends the invite code, so it can be applied to an existing account.
        String inviteCode = EditTextUtil.getStringValue(inviteCodeEditText);

        userService.loginByPhone(phone, captcha, inviteCode, new APIRequestListener() {
            @Override
            public void onResultData(JSONObject json, JSONObject data) {
                onLoginSuccess(data.getJSONObject("user"));
            }

            @Override
            public void onResultError(boolean requestOK, JSONObject json, String error) {
                Alert.info(error);
            }
        });
    }

    private void register() {
        String phone = phoneEditText.getText().toString();
        String captcha = captchaEditText.getText().toString();

        // Registration only checks the captcha here, then passes phone and invite code on to
        // FillUserInfoActivity.
        userService.checkCaptcha(phone, captcha, new APIRequestListener() {
            @Override
            public void onResultData(JSONObject json, JSONObject data) {
                Intent intent = new Intent(self, FillUserInfoActivity.class);
                intent.putExtra("phone", phoneEditText.getText().toString());
                intent.putExtra("inviteCode", inviteCodeEditText.getText().toString());
                startActivity(intent);
                finish();
            }

            @Override
            public void onResultError(boolean requestOK, JSONObject json, String error) {
                Alert.info(error);
            }
        });
    }

    @OnClick(R.id.qq_login_btn)
    public void loginByQQ(View view) {
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", self);
        mTencent.login(self, "", new IUiListener() {
            @Override
            public void onComplete(Object o) {
                // The QQ response is parsed as JSON, and its "openid" becomes the third-party
                // identifier.
                JSONObject json = JSONObject.parseObject(o.toString());
                thirdPartyIdentifier = json.getString("openid");
                thirdPartyName = "qq";

                loginByThirdParty();

                // The QQ wait dialog closes right after loginByThirdParty opens its own "logging
                // in" dialog.
                loadingDialog.done();
            }

            @Override
            public void onError(UiError uiError) {
                loadingDialog.done();
            }

            @Override
            public void onCancel() {
                loadingDialog.done();
            }
        });

        loadingDialog.loading("等待QQ响应...");
    }

    @OnClick(R.id.weixin_login_btn)
    public void loginByWeXin(View view) {
        loadingDialog.loading("等待微信响应...");

        // Sets a static flag on WXEntryActivity before the WeChat auth request is sent.
        WXEntryActivity.isLogin = true;
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        wxApi.registerApp("YOUR_WX_APP_ID");

        //登录授权
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "mentor_wx_login";
        wxApi.sendReq(req);
    }

    /**
     * A null openid just closes the dialog; a non-null one continues like the QQ path with the
     * name "weixin".
     */
    public void onWeXinLoginState(int status, String openid) {
        if (openid != null) {
            thirdPartyIdentifier = openid;
            thirdPartyName = "weixin";

            loginByThirdParty();
        }

        loadingDialog.done();
    }

    private void loginByThirdParty() {
        userService.getUserByThirdParty(thirdPartyName, thirdPartyIdentifier, new APIRequestListener() {
            @Override
            public void onResultData(JSONObject json, JSONObject data) {
                JSONObject user = data.getJSONObject("user");
                // A null user means the id is not linked yet, so the bind screen opens for a
                // result instead of logging in.
                if (user != null) {
                    loadingDialog.done();

                    onLoginSuccess(user);
                } else {
                    Intent intent = new Intent(self, BindThirdPartyActivity.class);
                    intent.putExtra("third_party", thirdPartyName);
                    intent.putExtra("identifier", thirdPartyIdentifier);
                    startActivityForResult(intent, REQUEST_CODE_FOR_BIND);
                }
            }
        });

        loadingDialog.loading("登录中...");
    }

    private void onLoginSuccess(JSONObject loginedUser) {
        // Replaces the global user and saves it to shared preferences before opening MainActivity
        // and finishing.
        globalData.user = loginedUser;
        App.instance.saveSharedPreferences("user", globalData.user.toJSONString());
        //启动main
        Intent intent = new Intent(self, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
