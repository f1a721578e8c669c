/*
 * Rebuilds MessageCenter's in-memory list for one user from stored rows in two passes. The first
 * pass replays every notice. A positive from_user creates or moves a chat entry for that user and
 * appends the text; otherwise the notice's data joins the system entry whose category equals its
 * type. The second pass appends an entry for each user with chat history who got none in the first
 * pass. That entry carries only the user's last stored message as lastMessage.
 */
package com.raltetor.message;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.raltetor.App;
import com.raltetor.common.APIRequestListener;
import com.raltetor.db.MessageDao;
import com.raltetor.db.NoticeDao;
import com.raltetor.service.UserService;

import java.util.List;

/**
 * 消息数据恢复者
 * 1. 对于系统消息，需要从notice表取出逐条恢复数据；
 * 2. 对于聊天消息，需要显示出所有的聊天tab，而每个聊天tab内只显示一条消息(即最新的消息)。
 */
public class MessageDataResumer {

    private NoticeDao noticeDao = new NoticeDao();
    private MessageDao messageDao = new MessageDao();

    private MessageCenter messageCenter;

    public MessageDataResumer(MessageCenter messageCenter) {
        this.messageCenter = messageCenter;
    }

    /**
     * 恢复notice表中的数据
     */
    public void resumeData(int userId) {
        // 获取所有notice
        List<JSONObject> jsonObjects = noticeDao.listNoticeByUser(userId);
        for (JSONObject json : jsonObjects) {
            String type = json.getString("type");
            int fromUserId = json.getInteger("from_user");
            long time = json.getLong("time");
            String content = json.getString("content");

            // 确保内容是json格式
            try {
                // A notice whose content is not valid JSON is skipped; valid content is parsed
                // again below.
                JSONObject.parseObject(content);
            } catch (Exception e) {
                continue;
            }

            JSONObject contentJSON = JSONObject.parseObject(content);
            JSONObject dataJSON = contentJSON.getJSONObject("data");

            // System notices are saved with from_user 0, which routes them to the else branch.
            if (fromUserId > 0) { // 如果是用户的消息
                // 第一条消息，显示tab
                JSONObject chatJSON = messageCenter.findUserChat(fromUserId);
                if (chatJSON == null) {
                    chatJSON = new JSONObject();
                    chatJSON.put("type", MessageCenter.TYPE_CHAT);
                    chatJSON.put("userId", fromUserId);
                    chatJSON.put("messages", new JSONArray());

                    // Each notice moves its conversation to the front, so the last one replayed
                    // ends on top. For notices from users 5, 7, then 5, the list goes [5], then
                    // [7, 5], then [5, 7].
                    messageCenter.messageData.add(0, chatJSON);

                    // 通过getUser的listener来刷新UI
                    UserService userService = new UserService(App.instance);
                    userService.getUser(fromUserId, new GetUserInfoListener(chatJSON));
                } else {
                    // 置前
                    messageCenter.messageData.remove(chatJSON);
                    messageCenter.messageData.add(0, chatJSON);
                }

                JSONObject messageJSON = new JSONObject();
                messageJSON.put("content", dataJSON.getString("content"));
                messageJSON.put("time", time);
                chatJSON.getJSONArray("messages").add(messageJSON);
            } else { // 如果是系统消息，则直接添加至msgs的对应type中
                JSONObject messageJSON = new JSONObject();
                messageJSON.put("data", dataJSON);
                messageJSON.put("time", time);

                JSONObject systemItem = messageCenter.findSystemTypeItem(type);
                // A notice whose type matches no category entry stays stored but is not added to
                // the list.
                if (systemItem != null) {
                    systemItem.getJSONArray("messages").add(messageJSON);
                    // 置前
                    messageCenter.messageData.remove(systemItem);
                    messageCenter.messageData.add(0, systemItem);
                }
            }
        }

        // 获取有聊天历史的用户
        for (JSONObject json : noticeDao.listChatNoticeByUser(userId)) {
            int fromUserId = json.getInteger("from_user");

            JSONObject chatJSON = messageCenter.findUserChat(fromUserId);
            // 处理lastMessage
            if (chatJSON == null) {
                chatJSON = new JSONObject();
                chatJSON.put("type", MessageCenter.TYPE_CHAT);
                chatJSON.put("userId", fromUserId);
                chatJSON.put("messages", new JSONArray());

                // Entries made here keep an empty messages array, so they add nothing to
                // getMessageCount. Their lastMessage is the data object of the last stored message
                // exchanged with that user.
                JSONObject noticeJSON = messageDao.getUserLastChatMessage(userId, fromUserId);
                JSONObject contentJSON = JSONObject.parseObject(noticeJSON.getString("content"));
                JSONObject dataJSON = contentJSON.getJSONObject("data");
                chatJSON.put("lastMessage", dataJSON);

                // Appended rather than inserted at index 0, so these conversations sit below
                // everything replayed from notices.
                messageCenter.messageData.add(chatJSON);

                // 获取用户信息
                UserService userService = new UserService(App.instance);
                userService.getUser(fromUserId, new GetUserInfoListener(chatJSON));
            }
        }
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
