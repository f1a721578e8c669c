/*
 * Stands in for the IM SDK (not served by any registry), written from the app's uses in im/IM.java.
 * Logging in an account polls the backend stand-in's IM relay (POST /im/poll) every 500 ms on a
 * background thread and hands each message to the OnChatReceiveListener on the main thread; logout
 * stops the polling. Sending goes through ECChatManager (POST /im/send).
 */
package com.yuntongxun.ecsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class ECDevice {
    static final String RELAY = "http://service.example/im/";
    private static final long POLL_INTERVAL = 500;

    private static boolean initialized;
    private static final ECChatManager chatManager = new ECChatManager();
    /** The thread polling for the logged-in account; null when logged out. */
    private static volatile Thread poller;

    public enum ECConnectState {
        CONNECT_FAILED, CONNECT_SUCCESS
    }

    public interface InitListener {
        void onInitialized();
        void onError(Exception exception);
    }

    public interface OnLogoutListener {
        void onLogout();
    }

    public interface OnECDeviceConnectListener {
        void onDisconnect(ECError error);
        void onConnectState(ECConnectState state, ECError error);
        void onConnect();
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void initial(Context context, final InitListener listener) {
        initialized = true;
        runOnMain(new Runnable() {
            public void run() {
                listener.onInitialized();
            }
        });
    }

    public static ECChatManager getECChatManager() {
        return chatManager;
    }

    /**
     * Replaces any earlier login. The first poll reports the connect state: success when the relay
     * answered, failure otherwise; polling goes on either way until logout.
     */
    public static void login(final ECInitParams params) {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                boolean first = true;
                while (poller == Thread.currentThread()) {
                    JSONArray messages = null;
                    try {
                        messages = post("poll", "account", params.userid).getJSONArray("messages");
                    } catch (IOException e) {
                        // the relay is unreachable: report it once, then keep trying
                    }
                    if (first) {
                        first = false;
                        final ECConnectState state = messages == null ? ECConnectState.CONNECT_FAILED : ECConnectState.CONNECT_SUCCESS;
                        final ECError error = messages == null ? new ECError() : null;
                        runOnMain(new Runnable() {
                            public void run() {
                                params.connectListener.onConnectState(state, error);
                            }
                        });
                    }
                    for (int i = 0; messages != null && i < messages.size(); i++) {
                        final ECMessage msg = toMessage(messages.getJSONObject(i));
                        runOnMain(new Runnable() {
                            public void run() {
                                params.chatReceiveListener.OnReceivedMessage(msg);
                            }
                        });
                    }
                    try {
                        Thread.sleep(POLL_INTERVAL);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "im-poll-" + params.userid);
        thread.setDaemon(true);
        poller = thread;
        thread.start();
    }

    public static void logout(final OnLogoutListener listener) {
        Thread thread = poller;
        poller = null;
        if (thread != null) {
            thread.interrupt();
        }
        runOnMain(new Runnable() {
            public void run() {
                listener.onLogout();
            }
        });
    }

    private static ECMessage toMessage(JSONObject json) {
        ECMessage msg = ECMessage.createECMessage(ECMessage.Type.TXT);
        msg.setForm(json.getString("from"));
        msg.setTo(json.getString("to"));
        msg.setSessionId(json.getString("from"));
        msg.setMsgTime(json.getLongValue("time"));
        msg.setBody(new ECTextMessageBody(json.getString("text")));
        msg.setUserData(json.getString("userData"));
        return msg;
    }

    static void runOnMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * POSTs the form (name, value, name, value …) to the relay and returns the answer's data;
     * an unreachable relay or an answer without ok throws IOException.
     */
    static JSONObject post(String path, String... form) throws IOException {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            if (i > 0) body.append('&');
            body.append(form[i]).append('=').append(URLEncoder.encode(form[i + 1] == null ? "" : form[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(RELAY + path).openConnection();
        try {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            JSONObject answer = JSONObject.parseObject(bytes.toString("UTF-8"));
            if (!answer.getBooleanValue("ok")) {
                throw new IOException(answer.getString("error"));
            }
            return answer.getJSONObject("data");
        } finally {
            connection.disconnect();
        }
    }
}
