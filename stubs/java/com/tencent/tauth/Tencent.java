/*
 * Stand-in for the QQ sign-in SDK the app was written against (not served by any registry). No QQ
 * app or service is asked: login() answers the listener, on the main thread just after it returns,
 * with a successful sign-in of this install's own QQ identity: a JSON object holding "ret" 0, an
 * "openid" made once per install and app id and kept in the shared preferences "qq_stand_in"
 * (so a returning user is found again), "access_token" and "expires_in".
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {

    private final String appId;
    private final Context context;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context.getApplicationContext();
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    public int login(Activity activity, String scope, final IUiListener listener) {
        SharedPreferences preferences = context.getSharedPreferences("qq_stand_in", Context.MODE_PRIVATE);
        String openid = preferences.getString("openid_" + appId, null);
        if (openid == null) {
            openid = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            preferences.edit().putString("openid_" + appId, openid).commit();
        }

        final JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
            response.put("openid", openid);
            response.put("access_token", UUID.randomUUID().toString().replace("-", "").toUpperCase());
            response.put("expires_in", 7776000);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(response);
            }
        });
        return 0;
    }
}
