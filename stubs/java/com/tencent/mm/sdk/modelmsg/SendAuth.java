/*
 * Stand-in for the WeChat SDK the app was written against (not served under this package by any
 * registry): the sign-in request and its response (see WXAPIFactory).
 */
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

public class SendAuth {

    public static class Req {
        public String scope;
        public String state;
    }

    public static class Resp {
        /** 0: granted. */
        public int errCode;
        public String code;
        public String state;
        public String openId;

        public Resp() {
        }

        /** Reads a response from the extras of the intent that started WXEntryActivity. */
        public Resp(Bundle bundle) {
            errCode = bundle.getInt("_wxapi_baseresp_errcode");
            code = bundle.getString("_wxapi_sendauth_resp_token");
            state = bundle.getString("_wxapi_sendauth_resp_state");
            openId = bundle.getString("_wxapi_baseresp_openId");
        }

        public Bundle toBundle() {
            Bundle bundle = new Bundle();
            bundle.putInt("_wxapi_baseresp_errcode", errCode);
            bundle.putString("_wxapi_sendauth_resp_token", code);
            bundle.putString("_wxapi_sendauth_resp_state", state);
            bundle.putString("_wxapi_baseresp_openId", openId);
            return bundle;
        }
    }
}
