/*
 * Singleton that owns the in-memory message list and receives every incoming IM message. Each list
 * entry is a JSON object with a messages array. System entries are keyed by category and created
 * once per category, while chat entries are keyed by userId. The handlers and MessageDataResumer
 * change the public messageData list directly, and each change path ends in updateUI, which
 * redraws whichever fragment and tab bar are currently alive. init must run after a user is set,
 * so the system entries exist before stored notices are replayed into them.
 */
package com.raltetor.message;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.raltetor.App;
import com.raltetor.R;
import com.raltetor.activity.MainActivity;
import com.raltetor.fragment.NoticeFragment;
import com.raltetor.im.MessageObserver;
import com.yuntongxun.ecsdk.ECMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心
 */
public class MessageCenter implements MessageObserver {

    // 消息中心的requestCode
    public static final int REQUEST_CODE_FOR_MESSAGE_CENTER = 63611;

    public static final String TYPE_CHAT = "chat";
    public static final String TYPE_SYSTEM = "system";

    /**
     * Created eagerly when the class loads; the handlers and the resumer below receive this same
     * object, so they all share messageData.
     */
    private static final MessageCenter instance = new MessageCenter();

    private MessageDataResumer messageDataResumer = new MessageDataResumer(this);

    private IHandler chatHandler = new ChatHandler(this);
    private IHandler systemMessageHandler = new SystemMessageHandler(this);

    public List<JSONObject> messageData = new ArrayList<>();

    public static MessageCenter getInstance() {
        return instance;
    }

    public void init() {
        // With no logged-in user, nothing is built and the UI is not refreshed.
        if (App.instance.getDataManager().user == null) return;

        // 初始化系统消息类型的项，只要每次恢复数据的时候修改就可以
        this.initSystemTypeItems();

        int userId = App.instance.getDataManager().user.getInteger("id");
        // System entries are created first because the resumer only files a system notice into an
        // entry it can already find by category.
        messageDataResumer.resumeData(userId);

        this.updateUI();
    }

    /**
     * 重置
     */
    public void release() {
        // Only the in-memory list is emptied; stored notices and messages are untouched, so a
        // later init rebuilds it.
        messageData.clear();
    }

    /**
     * 获取消息数
     */
    public int getMessageCount() {
        // Sums the sizes of each entry's messages array. Every entry built in these classes has
        // that array, so a conversation emptied by clearChat counts zero.
        int messageCount = 0;
        for (int i = 0; i < messageData.size(); i++) {
            messageCount += messageData.get(i).getJSONArray("messages").size();
        }
        return messageCount;
    }

    /**
     * 获取消息列表
     */
    public List<JSONObject> getMessageData() {
        return messageData;
    }

    public void clearChat(int userId) {
        JSONObject chatJSON = this.findUserChat(userId);
        if (chatJSON != null) {
            JSONArray messages = chatJSON.getJSONArray("messages");
            if (messages.size() > 0) {
                // The newest message is kept as lastMessage before the array is cleared, so the
                // entry still carries its latest message while its count drops to zero.
                chatJSON.put("lastMessage", messages.get(messages.size() - 1));
                messages.clear();
            }
        }
        this.updateUI();
    }

    public void setLastChat(int userId, JSONObject lastMessage) {
        JSONObject chatJSON = this.findUserChat(userId);
        if (chatJSON != null) {
            chatJSON.put("lastMessage", lastMessage);
        }
        this.updateUI();
    }

    public void clearSystemNotice(String category) {
        JSONObject systemItem = this.findSystemTypeItem(category);
        if (systemItem != null) {
            JSONArray messages = systemItem.getJSONArray("messages");
            messages.clear();
        }
        this.updateUI();
    }

    @Override
    public boolean receiveMessage(ECMessage msg) {
        boolean canCreateNotification = true;

        String userData = msg.getUserData();

        // 解析结果可能不是正确的json
        JSONObject json = null;
        try {
            json = JSONObject.parseObject(userData);
        } catch (Exception e) {
            // Payloads that are not JSON, or none at all (below), are dropped with no handler,
            // sound or notification, but are still reported as consumed.
            return true;
        }
        if (json == null) {
            return true;
        }

        String type = json.getString("type");

        // Only the exact type chat goes to the chat handler; any other value, including a missing
        // type, is handled as a system message.
        if (MessageCenter.TYPE_CHAT.equals(type)) {
            chatHandler.handle(msg);
        } else {
            systemMessageHandler.handle(msg);
        }

        // 提供声音和通知
        if (canCreateNotification) {
            // 如果应用退到了后台，就不发声音，而是发通知
            if (App.instance.isApplicationBroughtToBackground()) {
                // In the background the user gets a notification whose intent opens MainActivity
                // with the notification extra set; in the foreground only the notification
                // ringtone plays.
                Context context = App.instance;

                //初始化intent
                Intent intent = new Intent(context, MainActivity.class);
                intent.putExtra("notification", true);
                PendingIntent pendingIntent = PendingIntent.getActivity(context, REQUEST_CODE_FOR_MESSAGE_CENTER, intent, 0);

                String message = "消息中心收到一条新消息";
                App.instance.sendNotification(message, pendingIntent);
            } else {
                // 播放声音
                Uri notificationUri = App.instance.getNotificationRingtone();
                Ringtone rt = RingtoneManager.getRingtone(App.instance, notificationUri);
                rt.play();
            }

            // 刷新UI
            updateUI();
        }

        // The message is reported as handled whichever branch ran.
        return true;
    }

    /**
     * 根据用户id，查找userChat的json
     */
    public JSONObject findUserChat(int userId) {
        for (int i = 0; i < messageData.size(); i++) {
            JSONObject item = messageData.get(i);
            String type = item.getString("type");
            // The type check runs first, so system entries, which have no userId, are never
            // unboxed for the comparison.
            if (MessageCenter.TYPE_CHAT.equals(type) && item.getInteger("userId") == userId) {
                return item;
            }
        }
        return null;
    }

    /**
     * 根据category，查找系统消息类型的对象
     */
    public JSONObject findSystemTypeItem(String category) {
        for (int i = 0; i < messageData.size(); i++) {
            String itemCategory = messageData.get(i).getString("category");
            // Only system entries carry a category, so chat entries never match; a null category
            // argument also matches nothing.
            if (itemCategory != null && itemCategory.equals(category)) {
                return messageData.get(i);
            }
        }
        return null;
    }

    /**
     * 更新UI
     */
    public void updateUI() {
        // 刷新NoticeFragment
        if (NoticeFragment.instance != null) {
            // Both screens are reached through static instances and skipped when null, so with no
            // UI alive this call does nothing.
            NoticeFragment.instance.updateUI();
        }
        // 刷新TabBar
        if (MainActivity.instance != null) {
            MainActivity.instance.mainTabBar.updateUI();
        }
    }

    /**
     * 初始化系统消息通知
     */
    private void initSystemTypeItems() {
        String categories[] = {"system", "activity", "invite", "newfriend"};
        String titles[] = {"系统通知", "活动", "邀请", "新朋友"};
        String templates[] = {"您收到了size条系统通知", "您收到了size条活动通知", "您收到了size个邀约", "您收到了size条好友消息"};
        int icons[] = {R.drawable.systerm, R.drawable.notice_activity, R.drawable.colleagues, R.drawable.default_user_head};

        // The four arrays are read in parallel by index and must stay the same length. An existing
        // entry is reused and its labels are overwritten, so repeated init calls never add
        // duplicates. A new entry goes to the end of the list with an empty messages array.
        for (int i = 0; i < categories.length; i++) {
            JSONObject item = this.findSystemTypeItem(categories[i]);
            if (item == null) {
                item = new JSONObject();
                item.put("messages", new JSONArray());
                // 添加进list
                messageData.add(item);
            }

            item.put("category", categories[i]);
            item.put("type", MessageCenter.TYPE_SYSTEM);
            item.put("icon", icons[i]);
            item.put("template", templates[i]);
            item.put("title", titles[i]);
        }
    }
}
