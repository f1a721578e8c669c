/*
 * Tests the notice tab on top of ImCase: other users' actions go to the backend over HTTP, and
 * each test waits until MessageCenter counts them. Rows are then read through row and rowText by
 * category or chat user id. The tests open each notice group's screen and check what it lists, and
 * that opening it hides the count and the tab dot. They answer new-friend requests, checking the
 * toast, the IM reply and the server's groups. restart checks that unread counts and read state
 * survive a rebuild from the database.
 */
package com.raltetor.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.raltetor.R;
import com.raltetor.activity.NoticeActActivity;
import com.raltetor.activity.NoticeInviteActivity;
import com.raltetor.activity.NoticeNewFriendActivity;
import com.raltetor.activity.NoticeSystemActivity;
import com.raltetor.adapter.NoticeNewFriendListAdapter;
import com.raltetor.message.ImCase;
import com.raltetor.message.MessageCenter;

import org.junit.Test;

/** The notice tab lists chats and notice groups with counts; each group's screen; restore on next start. */
public class NoticeTabTest extends ImCase {

    /**
     * Base URL of the backend API; each path is appended to it.
     */
    private static final String API = "http://api.example/api/";

    /** The next start of the app: a new process has an empty MessageCenter and rebuilds it from the database. */
    private void restart(int count) {
        // Releases the MessageCenter so openMain rebuilds it from the database, then waits for the
        // expected unread count.
        MessageCenter.getInstance().release();
        openMain(count);
    }

    private static void newFriend(int from, int to, String type) {
        // Sends an IM message with empty text. Its userData marks it as a new-friend notice
        // carrying the sender id and the relation type, such as master or apprentice.
        post("http://service.example/im/send", "from", from, "to", to, "text", "",
                "userData", "{\"type\":\"newfriend\",\"data\":{\"userId\":" + from + ",\"type\":\"" + type + "\"}}");
    }

    @Test
    public void noticesListedWithCountsOpenedAndRestored() {
        login(2);
        openMain(0);
        chatFrom(3, 2, "你好");
        post(API + "activity/apply", "apply.activity", 103, "apply.user", 3);
        post(API + "invite/updateInvite", "invite.id", 801, "operator", 4, "invite.description", "改到下午");
        post(API + "activity/cancelActivity", "activity", 105, "user", 4);
        newFriend(5, 2, "master");
        // Five messages: one chat, the application, the invite change, the cancellation and the
        // request. The chat row's name loads after the message, hence the second condition.
        waitFor(() -> MessageCenter.getInstance().getMessageCount() == 5 && rowText(3, R.id.name_text_view).length() > 0);

        assertEquals("李娜", rowText(3, R.id.name_text_view));
        assertEquals("你好", rowText(3, R.id.message_text_view));
        // The cancellation of an activity the user applied to arrives as a system notice, as the
        // system screen below shows.
        assertEquals("您收到了1条系统通知", rowText("system", R.id.message_text_view));
        assertEquals("您收到了1条活动通知", rowText("activity", R.id.message_text_view));
        assertEquals("您收到了1个邀约", rowText("invite", R.id.message_text_view));
        assertEquals("1", rowText("newfriend", R.id.count_text_view));
        assertEquals(View.VISIBLE, main.findViewById(R.id.dot_view).getVisibility());

        Intent intent = tapRow(main, "system");
        assertEquals(NoticeSystemActivity.class.getName(), intent.getComponent().getClassName());
        // Opening the group hides its count view, so rowText returns null.
        assertNull(rowText("system", R.id.count_text_view));
        NoticeSystemActivity system = start(NoticeSystemActivity.class, intent);
        assertEquals("您报名的活动[程序员周五聚餐]已被发起人取消。", listText(system, 0, R.id.message_text_view));

        // Five messages minus the system one just read leave four unread after the rebuild.
        restart(4);
        assertNull(rowText("system", R.id.count_text_view));
        assertEquals("1", rowText("newfriend", R.id.count_text_view));
        // The chat's last message reaches the rebuilt row asynchronously.
        waitFor(() -> "你好".equals(rowText(3, R.id.message_text_view)));
    }

    @Test
    public void activityAndInviteScreensShowTheirNoticesAndMarkThemRead() {
        login(2);
        openMain(0);
        post(API + "activity/apply", "apply.activity", 103, "apply.user", 3);
        post(API + "invite/updateInvite", "invite.id", 801, "operator", 4, "invite.description", "改到下午");
        waitFor(() -> MessageCenter.getInstance().getMessageCount() == 2);

        NoticeActActivity acts = start(NoticeActActivity.class, tapRow(main, "activity"));
        assertEquals("李娜", listText(acts, 0, R.id.name_text_view));
        assertEquals("报名参加了你的活动", listText(acts, 0, R.id.message_text_view));
        NoticeInviteActivity invites = start(NoticeInviteActivity.class, tapRow(main, "invite"));
        waitFor(() -> "修改了邀约信息".equals(listText(invites, 0, R.id.message_text_view)));
        assertEquals("王强", listText(invites, 0, R.id.name_text_view));
        // With both groups opened nothing is unread, so the tab's dot hides.
        assertEquals(View.GONE, main.findViewById(R.id.dot_view).getVisibility());

        // Read state persists, so the rebuilt MessageCenter counts zero and the dot stays hidden.
        restart(0);
        assertEquals(View.GONE, main.findViewById(R.id.dot_view).getVisibility());
    }

    private NoticeNewFriendActivity answerRequest() {
        NoticeNewFriendActivity screen = start(NoticeNewFriendActivity.class, tapRow(main, "newfriend"));
        ListView list = screen.findViewById(R.id.list);
        // Waits until the sender has been looked up and named before tapping, since a row without
        // a user offers no choice.
        waitFor(() -> !listText(screen, 0, R.id.name_text_view).isEmpty());
        list.performItemClick(null, 0, 0);
        // Confirms the dialog the tap opens, accepting the request.
        confirm();
        return screen;
    }

    @Test
    public void acceptingAMasterRequestAddsTheRelationAndTellsTheRequester() {
        login(2);
        openMain(0);
        newFriend(5, 2, "master");
        waitFor(() -> MessageCenter.getInstance().getMessageCount() == 1);
        NoticeNewFriendActivity screen = answerRequest();
        waitFor(() -> "操作成功".equals(toast()));
        assertEquals("已处理", listText(screen, 0, R.id.message_text_view));
        // a row reused for a notice whose user is not known yet shows and opens nobody
        View row = reuse(new NoticeNewFriendListAdapter(screen, userThenNone("{time:0,data:{type:'master'}@}")), list(screen, R.id.list), 0, R.id.head_image_view);
        // Both views must be empty, so the concatenation is empty.
        assertEquals("", text(row, R.id.name_text_view) + text(row, R.id.message_text_view));
        assertNull(picture(row, R.id.head_image_view));
        row.findViewById(R.id.head_image_view).performClick();
        // Tapping the head of a row with no user starts no screen.
        assertNull(nextStarted(screen));
        // A one-element array lets the lambda store the polled messages for use after the wait.
        JSONArray[] replies = new JSONArray[1];
        // Polls user 5, the requester, whose app would receive the reply.
        waitFor(() -> !(replies[0] = poll(5)).isEmpty()); // the reply goes out through IM after the toast
        JSONObject reply = JSONObject.parseObject(replies[0].getJSONObject(0).getString("userData"));
        assertEquals("accept", reply.getJSONObject("data").getString("type"));
        // The reply names user 2, who accepted.
        assertEquals(2, reply.getJSONObject("data").getIntValue("userId"));
        // user 5's "my masters" group, as the groups and group screens read it, now lists user 2
        JSONObject group = post(API + "mentor/getCustomGroups", "user.id", 5).getJSONArray("systemGroups").getJSONObject(0);
        assertEquals("我的导师", group.getString("name"));
        JSONArray masters = post(API + "mentor/getGroupUsersList", "group.id", group.getIntValue("id")).getJSONArray("users");
        assertEquals(1, masters.size());
        assertEquals(2, masters.getJSONObject(0).getIntValue("id"));
    }

    @Test
    public void aRequestWhoseSenderIsNotLoadedOffersNoChoiceYet() {
        login(2);
        openMain(0);
        newFriend(5, 2, "master");
        waitFor(() -> MessageCenter.getInstance().getMessageCount() == 1);
        // Takes the server down before the screen opens, so the sender can't be looked up.
        server.down(true); // the sender's lookup fails
        NoticeNewFriendActivity screen = start(NoticeNewFriendActivity.class, tapRow(main, "newfriend"));
        ((ListView) screen.findViewById(R.id.list)).performItemClick(null, 0, 0);
        // No dialog opens for a row whose sender is unknown.
        assertNull(tip());
    }

    @Test
    public void acceptingARequestBetweenMasterAndApprenticeSaysTheyAreAlreadyLinked() {
        login(2);
        openMain(0);
        newFriend(3, 2, "apprentice"); // user 3, already 2's apprentice, offers to be 2's master
        waitFor(() -> MessageCenter.getInstance().getMessageCount() == 1);
        answerRequest();
        // The server refuses because the two users are already linked, and the failure toast says
        // so.
        waitFor(() -> "操作失败,双方已存在师徒关系".equals(toast()));
        // The refusal sends no reply to user 3.
        assertEquals(0, poll(3).size());
        restart(0); // the request seen on the new-friends screen stays read
    }
}
