/*
 * Stands in for the IM SDK (not served by any registry): the login parameters im/IM.java sets.
 * Only the user id (the account) and the listeners matter to the stand-in; app key and token are
 * accepted as they are.
 */
package com.yuntongxun.ecsdk;

public class ECInitParams {
    String userid;
    private String appKey;
    private String token;
    private LoginAuthType authType;
    private LoginMode mode;
    ECDevice.OnECDeviceConnectListener connectListener;
    OnChatReceiveListener chatReceiveListener;

    public enum LoginAuthType {
        NORMAL_AUTH
    }

    public enum LoginMode {
        FORCE_LOGIN
    }

    public static ECInitParams createParams() {
        return new ECInitParams();
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setAuthType(LoginAuthType authType) {
        this.authType = authType;
    }

    public void setMode(LoginMode mode) {
        this.mode = mode;
    }

    public void setOnDeviceConnectListener(ECDevice.OnECDeviceConnectListener listener) {
        this.connectListener = listener;
    }

    public void setOnChatReceiveListener(OnChatReceiveListener listener) {
        this.chatReceiveListener = listener;
    }

    /** A login needs an account, both listeners and the credentials. */
    public boolean validate() {
        return userid != null && userid.length() > 0 && appKey != null && token != null
                && connectListener != null && chatReceiveListener != null;
    }
}
