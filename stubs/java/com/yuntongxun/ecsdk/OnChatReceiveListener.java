/*
 * Stands in for the IM SDK (not served by any registry): the listener im/IM.java implements. The
 * stand-in calls OnReceivedMessage, on the main thread, for each message sent to the logged-in account.
 */
package com.yuntongxun.ecsdk;

import com.yuntongxun.ecsdk.im.ECMessageNotify;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;

import java.util.List;

public interface OnChatReceiveListener {
    void OnReceivedMessage(ECMessage msg);
    void OnReceiveGroupNoticeMessage(ECGroupNoticeMessage notice);
    void onReceiveOfflineMessage(List msgs);
    int onGetOfflineMessage();
    void onReceiveOfflineMessageCompletion();
    void onServicePersonVersion(int version);
    void onReceiveDeskMessage(ECMessage msg);
    void onSoftVersion(String version, int mode);
    void onOfflineMessageCount(int count);
    void onReceiveMessageNotify(ECMessageNotify messageNotify);
}
