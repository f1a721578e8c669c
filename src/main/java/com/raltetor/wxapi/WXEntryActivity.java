package com.raltetor.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.raltetor.activity.RegisterActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;

/**
 * WeChat answers a sign-in request by starting this screen; it hands the result (errCode 0 with
 * the openId, else no openId) to RegisterActivity and closes.
 */
public class WXEntryActivity extends Activity {

    /** Set by RegisterActivity when it asks WeChat to sign in. */
    public static boolean isLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SendAuth.Resp resp = new SendAuth.Resp(getIntent().getExtras());
        if (isLogin && RegisterActivity.instance != null) {
            isLogin = false;
            RegisterActivity.instance.onWeXinLoginState(resp.errCode, resp.errCode == 0 ? resp.openId : null);
        }
        finish();
    }
}
