/*
 * Handles a non-chat message. It stores the full payload as a notice row, appends the payload's
 * data and the message time to the system entry whose category equals the payload's type, and then
 * moves that entry to the front.
 */
package com.raltetor.message;

import com.alibaba.fastjson.JSONObject;
import com.raltetor.App;
import com.raltetor.db.NoticeDao;
import com.yuntongxun.ecsdk.ECMessage;

/**
 * 系统消息处理
 */
public class SystemMessageHandler implements IHandler {

    private NoticeDao noticeDao = new NoticeDao();
    private MessageCenter messageCenter;

    public SystemMessageHandler(MessageCenter messageCenter) {
        this.messageCenter = messageCenter;
    }

    @Override
    public void handle(ECMessage msg) {
        long time = msg.getMsgTime();

        int myUserId = App.instance.getDataManager().user.getInteger("id");

        String content = msg.getUserData();
        JSONObject contentJSON = JSONObject.parseObject(content);
        String type = contentJSON.getString("type");
        JSONObject data = contentJSON.getJSONObject("data");

        JSONObject noticeModel = new JSONObject();
        noticeModel.put("type", type);
        noticeModel.put("content", content);
        noticeModel.put("read", 0);
        noticeModel.put("user", myUserId);
        // from_user 0 is what makes MessageDataResumer replay this row as a system notice.
        noticeModel.put("from_user", 0);
        noticeModel.put("time", msg.getMsgTime());
        noticeDao.save(noticeModel);

        JSONObject messageJSON = new JSONObject();
        messageJSON.put("data", data);
        messageJSON.put("time", time);

        JSONObject systemItem = messageCenter.findSystemTypeItem(type);
        // If no entry exists for this type, the message is only stored and not added to the list.
        if (systemItem != null) {
            systemItem.getJSONArray("messages").add(messageJSON);
            // 置前
            messageCenter.messageData.remove(systemItem);
            messageCenter.messageData.add(0, systemItem);
        }
    }
}
