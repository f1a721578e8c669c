/*
 * Stands in for the IM SDK (not served by any registry): a one-to-one text message with the
 * members the app reads and writes. "Form" is the sender, spelled as the app calls it.
 */
package com.yuntongxun.ecsdk;

import com.yuntongxun.ecsdk.im.ECTextMessageBody;

public class ECMessage {
    private Type type;
    private String form;
    private String to;
    private String sessionId;
    private long msgTime;
    private Direction direction;
    private ECTextMessageBody body;
    private String userData;

    public enum Type {
        TXT
    }

    public enum Direction {
        SEND
    }

    public static ECMessage createECMessage(Type type) {
        ECMessage msg = new ECMessage();
        msg.type = type;
        return msg;
    }

    public String getForm() {
        return form;
    }

    public void setForm(String form) {
        this.form = form;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    public ECTextMessageBody getBody() {
        return body;
    }

    public void setBody(ECTextMessageBody body) {
        this.body = body;
    }

    public String getUserData() {
        return userData;
    }

    public void setUserData(String userData) {
        this.userData = userData;
    }
}
