/*
 * Handles an incoming chat message. It stores the payload as a notice row and as a message row. It
 * then updates the shared list owned by MessageCenter so the sender's chat entry comes first and
 * holds the new text. A sender seen for the first time gets a new entry, and a user lookup
 * callback fills in its user details later and refreshes the UI.
 */
package com.raltetor.message;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.raltetor.App;
import com.raltetor.common.APIRequestListener;
import com.raltetor.db.MessageDao;
import com.raltetor.db.NoticeDao;
import com.raltetor.service.UserService;
import com.yuntongxun.ecsdk.ECMessage;

/**
 * 聊天消息处理
 */
public class ChatHandler implements IHandler {

    private NoticeDao noticeDao = new NoticeDao();
    private MessageDao messageDao = new MessageDao();
    private MessageCenter messageCenter;

    public ChatHandler(MessageCenter messageCenter) {
        this.messageCenter = messageCenter;
    }

    @Override
    public void handle(ECMessage msg) {
        String fromAccount = msg.getForm();
        // The sender account must be a numeric string; anything else makes Integer.valueOf throw
        // before anything is stored.
        int fromUserId = Integer.valueOf(fromAccount);
        int myUserId = App.instance.getDataManager().user.getInteger("id");

        String content = msg.getUserData();

        JSONObject noticeModel = new JSONObject();
        noticeModel.put("type", "chat");
        noticeModel.put("content", content);
        noticeModel.put("read", 0);
        noticeModel.put("user", myUserId);
        // A positive from_user is what makes MessageDataResumer rebuild this row as a chat entry
        // rather than a system one.
        noticeModel.put("from_user", fromUserId);
        noticeModel.put("time", msg.getMsgTime());
        noticeDao.save(noticeModel);

        JSONObject messageModel = new JSONObject();
        messageModel.put("content", content);
        messageModel.put("read", 0);
        messageModel.put("user", myUserId);
        // For an incoming message the talker and the sender are both the remote user.
        messageModel.put("talker", fromUserId);
        messageModel.put("time", msg.getMsgTime());
        messageModel.put("sender", fromUserId);
        messageDao.save(messageModel);

        // 第一条消息，显示tab
        JSONObject chatJSON = messageCenter.findUserChat(fromUserId);
        if (chatJSON == null) {
            chatJSON = new JSONObject();
            chatJSON.put("type", MessageCenter.TYPE_CHAT);
            chatJSON.put("userId", fromUserId);
            chatJSON.put("messages", new JSONArray());

            messageCenter.messageData.add(0, chatJSON);

            // 通过getUser的listener来刷新UI
            UserService userService = new UserService(App.instance);
            userService.getUser(fromUserId, new GetUserInfoListener(chatJSON));
        } else {
            // 置前
            messageCenter.messageData.remove(chatJSON);
            // Removing and then reinserting at index 0 moves an existing conversation to the front
            // without duplicating it.
            messageCenter.messageData.add(0, chatJSON);
        }

        // The payload must be a JSON object that holds a data object. Only data.content and the
        // message time are kept in memory, while both stored rows keep the full payload.
        JSONObject data = JSONObject.parseObject(content).getJSONObject("data");
        long time = msg.getMsgTime();
        JSONObject messageJSON = new JSONObject();
        messageJSON.put("content", data.getString("content"));
        messageJSON.put("time", time);
        chatJSON.getJSONArray("messages").add(messageJSON);
    }

    private class GetUserInfoListener extends APIRequestListener {

        private JSONObject talkJSON;

        public GetUserInfoListener(JSONObject talkJSON) {
            this.talkJSON = talkJSON;
        }

        @Override
        public void onResultData(JSONObject json, JSONObject data) {
            JSONObject userJSON = data.getJSONObject("user");
            talkJSON.put("user", userJSON);
            messageCenter.updateUI();
        }
    }
}
