/*
 * Stands in for the IM SDK (not served by any registry): sends a message to msg.getTo() through the
 * backend stand-in's IM relay (POST /im/send) on a background thread, then reports to the listener
 * on the main thread (error null on success).
 */
package com.yuntongxun.ecsdk;

import java.io.IOException;

public class ECChatManager {

    public interface OnSendMessageListener {
        void onSendMessageComplete(ECError error, ECMessage message);
        void onProgress(String msgId, int total, int progress);
    }

    public void sendMessage(final ECMessage msg, final OnSendMessageListener listener) {
        new Thread(new Runnable() {
            public void run() {
                ECError error = null;
                try {
                    ECDevice.post("send", "from", msg.getForm(), "to", msg.getTo(),
                            "text", msg.getBody() == null ? null : msg.getBody().getMessage(), "userData", msg.getUserData());
                } catch (IOException e) {
                    error = new ECError();
                }
                final ECError result = error;
                ECDevice.runOnMain(new Runnable() {
                    public void run() {
                        listener.onSendMessageComplete(result, msg);
                    }
                });
            }
        }, "im-send").start();
    }
}
