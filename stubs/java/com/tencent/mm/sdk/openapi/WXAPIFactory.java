/*
 * Stand-in for the WeChat SDK the app was written against (not served under this package by any
 * registry). No WeChat app or service is asked: sendReq(SendAuth.Req) answers at once as a granted
 * sign-in, the way WeChat answers, by starting the app's <package>.wxapi.WXEntryActivity with the
 * response extras, which new SendAuth.Resp(intent.getExtras()) reads back: errCode 0, a fresh code,
 * the request's state and openId, made once per install and app id and kept in the shared
 * preferences "wx_stand_in" (so a returning user is found again).
 */
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.UUID;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean sendReq(SendAuth.Req req) {
                SharedPreferences preferences = context.getSharedPreferences("wx_stand_in", Context.MODE_PRIVATE);
                String openId = preferences.getString("openid_" + appId, null);
                if (openId == null) {
                    openId = "o" + UUID.randomUUID().toString().replace("-", "").substring(0, 27);
                    preferences.edit().putString("openid_" + appId, openId).commit();
                }

                SendAuth.Resp resp = new SendAuth.Resp();
                resp.errCode = 0;
                resp.code = UUID.randomUUID().toString().replace("-", "");
                resp.state = req.state;
                resp.openId = openId;

                Intent intent = new Intent();
                intent.setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity");
                intent.putExtras(resp.toBundle());
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                return true;
            }
        };
    }
}
