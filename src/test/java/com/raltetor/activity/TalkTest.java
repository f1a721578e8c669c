/*
 * Runs a two-user chat through the message center: user 2's side is the real MainActivity, notice
 * tab and TalkActivity, and the other user is played by helpers inherited from ImCase. bubbles
 * reads the chat as its adapter renders it and tells sent rows from received rows by the failure
 * label that only sent rows carry. pull drives a pull-down with raw touch events. The tests cover
 * sending text with an emoji, receiving while the chat is open, paging history five messages at a
 * time, and the notification posted when the app is in the background.
 */
package com.raltetor.activity;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.raltetor.R;
import com.raltetor.fragment.NoticeFragment;
import com.raltetor.message.ImCase;
import com.raltetor.message.MessageCenter;
import com.raltetor.view.im.base.EmojiconSpan;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/** Chat with another user, whose side goes through the backend stand-in. */
public class TalkTest extends ImCase {

    private TalkActivity openChatFromNoticeTab(int userId, int unread) {
        // Waits until the unread count matches and the chat's user profile has arrived, then taps
        // that user's row on the inherited main screen and runs the activity the tap started.
        waitFor(() -> MessageCenter.getInstance().getMessageCount() == unread
                && MessageCenter.getInstance().findUserChat(userId).get("user") != null);
        return start(TalkActivity.class, tapRow(main, userId));
    }

    private static ListView bubbleList(TalkActivity talk) {
        // The pull-to-refresh wrapper holds the real ListView that carries the bubble rows.
        return ((PullToRefreshListView) talk.findViewById(R.id.list)).getRefreshableView();
    }

    /** The chat's bubbles as shown: "me: text" for sent ones, "other: text" for the other user's. */
    private static List<String> bubbles(TalkActivity talk) {
        ListView list = bubbleList(talk);
        // The list has header views, so its adapter is a wrapper; the chat adapter behind it gives
        // only the message rows.
        ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh with no recycled view, so its text comes from the data
            // alone.
            View row = adapter.getView(i, null, list);
            String text = ((TextView) row.findViewById(R.id.content_text_view)).getText().toString();
            // Only sent bubbles have a failure label in their layout, which is what separates "me"
            // from "other".
            out.add((row.findViewById(R.id.fail_text_view) != null ? "me: " : "other: ") + text);
        }
        return out;
    }

    /** The user pulls the chat down from its top, which loads older history. */
    private static void pull(TalkActivity talk) {
        PullToRefreshListView view = talk.findViewById(R.id.list);
        long t = SystemClock.uptimeMillis();
        // The finger goes down at y 20, moves in 40-pixel steps from 60 to 620 and lifts at 620
        // after 700 ms, a drag of 600 pixels from the top of the list.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int y = 60; y <= 620; y += 40) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 620, 0));
        // Lets a second pass so that the load started by the pull can finish before the caller
        // reads the bubbles.
        pass(1000);
    }

    @Test
    public void chatOpenedFromNoticeTabSendsTextAndEmojiAndReceivesWhileOpen() {
        login(2);
        openMain(0);
        // User 3 writes before the chat is open, so the message arrives unread and the wait below
        // expects a count of 1.
        chatFrom(3, 2, "在吗");
        TalkActivity talk = openChatFromNoticeTab(3, 1);
        assertEquals(asList("other: 在吗"), bubbles(talk));

        // The single message polled by user 3 below shows that this empty send went nowhere.
        click(talk, R.id.send_button); // nothing typed: nothing is sent
        EditText edit = talk.findViewById(R.id.content_edit_text);
        edit.setText("好]的");
        // The cursor is placed after the three typed characters, so the emoji code is appended at
        // the end.
        edit.setSelection(3);
        click(talk, R.id.emoji_button);
        ((GridView) talk.findViewById(R.id.smiley_panel)).performItemClick(null, 0, 0);
        assertEquals("好]的[em1]", edit.getText().toString());
        // Exactly one image span means only the inserted code became an emoji, and the lone typed
        // bracket stayed plain text.
        assertEquals(1, edit.getText().getSpans(0, edit.length(), EmojiconSpan.class).length);
        click(talk, R.id.send_button);

        List<JSONObject> got = new ArrayList<>();
        // addAll returns true only when poll gives a non-empty array, so the wait ends on the
        // first batch delivered to user 3.
        waitFor(() -> got.addAll(poll(3).toJavaList(JSONObject.class)));
        assertEquals(1, got.size());
        assertEquals("2", got.get(0).getString("from"));
        // The text travels as data.content inside the userData JSON string, with the emoji still
        // as its code.
        assertEquals("好]的[em1]", JSONObject.parseObject(got.get(0).getString("userData")).getJSONObject("data").getString("content"));

        // If this message showed, the chat would have four bubbles instead of the three expected
        // below.
        post("http://service.example/im/send", "from", 3, "to", 2, "text", "?"); // no user data: dropped
        chatFrom(3, 2, "收到");
        chatFrom(5, 2, "你好"); // another user's chat, while this one is open
        // The one unread message is user 5's, since messages arriving in the open chat do not add
        // to the count.
        waitFor(() -> bubbles(talk).size() == 3 && MessageCenter.getInstance().getMessageCount() == 1);
        assertEquals(asList("other: 在吗", "me: 好]的[em1]", "other: 收到"), bubbles(talk));
        assertEquals("收到", rowText(3, R.id.message_text_view)); // the notice tab previews the message received
        assertEquals(1, MessageCenter.getInstance().findUserChat(5).getJSONArray("messages").size());

        MessageCenter.getInstance().release(); // next start: the chat read here stays read, with its newest message
        start(MainActivity.class);
        // After the reload, the count of 1 again comes from user 5's chat alone.
        waitFor(() -> MessageCenter.getInstance().getMessageCount() == 1 && MessageCenter.getInstance().findUserChat(3).get("user") != null);
        // No count label means user 3's chat came back with nothing unread.
        assertNull(rowText(3, R.id.count_text_view));
        assertEquals("收到", rowText(3, R.id.message_text_view));
    }

    @Test
    public void historyPagesFromTheDatabaseAndTheNewestMessageComesIntoView() {
        login(2);
        openMain(0);
        // Twelve numbered messages make each page boundary visible in the bubble text.
        for (int i = 1; i <= 12; i++) chatFrom(3, 2, "第" + i + "条");
        TalkActivity talk = openChatFromNoticeTab(3, 12);
        // The chat opens on the newest five messages, 8 to 12.
        assertEquals(asList("other: 第8条", "other: 第9条", "other: 第10条", "other: 第11条", "other: 第12条"), bubbles(talk));
        pull(talk);
        // One pull adds the five before them, 3 to 7, at the top.
        assertEquals("other: 第3条", bubbles(talk).get(0));
        pull(talk);
        // The second pull finds only messages 1 and 2 left, for twelve in all.
        assertEquals(12, bubbles(talk).size());
        assertEquals("other: 第1条", bubbles(talk).get(0));
        bubbleList(talk).setSelection(0); // a loaded page brings the newest message into view: scroll back up
        pass(1000);
        pull(talk);
        assertEquals("没有更多聊天记录", toast());

        chatFrom(3, 2, "最新"); // arrives while the oldest messages are in view
        // The new message must scroll the list to its last row even though the top of the list was
        // in view.
        waitFor(() -> bubbles(talk).size() == 13);
        pass(1000);
        assertEquals(bubbleList(talk).getCount() - 1, bubbleList(talk).getLastVisiblePosition()); // the end of the list
    }

    @Test
    public void messageWhileTheAppIsNotInFrontPostsANotificationThatOpensTheNoticeTab() throws IOException {
        login(2);
        // Main is built here rather than through openMain so the controller stays at hand for
        // newIntent; the inherited main field is set for the row helpers.
        ActivityController<MainActivity> controller = build(MainActivity.class, null).setup().visible();
        main = controller.get();
        waitFor(() -> NoticeFragment.instance != null);
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo launcher = new ActivityManager.RunningTaskInfo();
        launcher.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
        // With the launcher as the top task the app counts as not in front, which is the case
        // where a notification must be posted.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(asList(launcher));

        chatFrom(3, 2, "在吗");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(notifications).getAllNotifications().size() == 1);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("消息中心收到一条新消息", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification's sound uri must give the same bytes as the raw notice resource.
        try (InputStream sound = app.getContentResolver().openInputStream(notification.sound);
             InputStream raw = app.getResources().openRawResource(R.raw.notice)) {
            assertArrayEquals(raw.readAllBytes(), sound.readAllBytes());
        }

        // The saved intent is what a tap would deliver; its notification flag is what sends main
        // to the notice tab.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertTrue(tap.getBooleanExtra("notification", false));
        controller.newIntent(tap);
        // Page 2 of the main pager is the notice tab, now showing user 3's message.
        assertEquals(2, ((ViewPager) main.findViewById(R.id.main_view_pager)).getCurrentItem());
        assertEquals("在吗", rowText(3, R.id.message_text_view));
    }
}
