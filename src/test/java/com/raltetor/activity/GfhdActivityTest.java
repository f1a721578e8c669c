/*
 * Drives the official activity screen for activity 101 as a logged-in user. It checks the loaded
 * details, then applies and cancels through the apply button and its confirm dialog, opens an
 * applicant's profile, posts a comment through the composer, hands the composer's result back, and
 * reads the share extras. Most tests reach the screen through open. Open logs in before starting,
 * so the screen loads as that user, and returns only once the name, the comment list and the
 * applicants container have filled. The last test turns the backend off before start and counts
 * the toasts the failures raise.
 */
package com.raltetor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.raltetor.AppCase;
import com.raltetor.R;
import com.raltetor.common.APIRequestListener;
import com.raltetor.service.ActivityService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The official activity screen (activity 101 of the stand-in: one comment, user 3 applied). */
public class GfhdActivityTest extends AppCase {

    /**
     * Login must come before start, because the screen loads as the current user. The two waits
     * ensure a caller never asserts against a half-filled screen: the name, the comments and the
     * applicants are each waited for.
     */
    private GfhdActivity open(int userId) {
        login(userId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GfhdActivity.class);
        intent.putExtra("activityId", 101);
        GfhdActivity screen = start(GfhdActivity.class, intent);
        waitFor(() -> !text(screen, R.id.name_text_view).isEmpty());
        waitFor(() -> rows(screen, R.id.list) > 0 && applicants(screen) > 0);
        return screen;
    }

    /**
     * Counts applicants as child views of the container. The count moves from 1 to 2 when user 2
     * applies and back to 1 when he cancels.
     */
    private static int applicants(GfhdActivity screen) {
        return ((LinearLayout) screen.findViewById(R.id.applies_container)).getChildCount();
    }

    /** Taps the apply button and answers "是" in the dialog it opens. */
    private static void applyButton(GfhdActivity screen) {
        click(screen, R.id.apply_button);
        confirm();
    }

    @Test
    public void officialActivityAppliesCommentsAndShares() {
        GfhdActivity screen = open(2);
        assertEquals("互联网产品经理成长之路", text(screen, R.id.name_text_view));
        assertEquals("2027-01-09 周六 14:00", text(screen, R.id.time_text_view));
        assertEquals("南京市玄武区珠江路88号新世界中心", text(screen, R.id.address));
        assertEquals("报名", text(screen, R.id.apply_button));

        applyButton(screen);
        // The request finishes asynchronously, so the label change is awaited before the toast and
        // the second applicant are checked.
        waitFor(() -> text(screen, R.id.apply_button).equals("取消报名"));
        assertEquals("报名成功", toast());
        assertEquals(2, applicants(screen));
        ((LinearLayout) screen.findViewById(R.id.applies_container)).getChildAt(0).performClick();
        assertEquals(3, nextStarted(screen).getIntExtra("userId", 0));

        click(screen, R.id.add_comment_button);
        // Robolectric does not run launched activities itself, so the composer is started by hand
        // from the intent the screen launched.
        GfhdActPublishComment composer = start(GfhdActPublishComment.class, nextStarted(screen));
        type(composer, R.id.publishtext, "我也来");
        shadowOf(composer).clickMenuItem(R.id.menu_send);
        waitFor(composer::isFinishing);
        // The composer's result code is handed back to the screen by hand; after that the list
        // grows from one row to two, with the new comment at row 0.
        shadowOf(screen).receiveResult(composer.getIntent(), shadowOf(composer).getResultCode(), null);
        waitFor(() -> rows(screen, R.id.list) == 2);
        assertEquals("我也来", row(screen, R.id.list, 0));

        shadowOf(screen).clickMenuItem(R.id.menu_share);
        Intent share = started(screen, ShareActivity.class);
        // The share URL ends in the activity id, and the title and poster image come from the
        // loaded activity.
        assertEquals("http://app.example:9999/official/101", share.getStringExtra("url"));
        assertEquals("互联网产品经理成长之路", share.getStringExtra("title"));
        assertEquals("http://images.example/seed/poster101.png", share.getStringExtra("shareImage"));

        // The same button now cancels: its label returns to the apply text and the applicant count
        // drops back to 1.
        applyButton(screen);
        waitFor(() -> text(screen, R.id.apply_button).equals("报名"));
        assertEquals("取消报名成功", toast());
        assertEquals(1, applicants(screen));
    }

    @Test
    public void applicantSeesCancelAtOnce() {
        GfhdActivity screen = open(3);
        // User 3 is already an applicant in the test data, so the cancel label shows without any
        // tap.
        waitFor(() -> text(screen, R.id.apply_button).equals("取消报名"));
    }

    @Test
    public void secondApplyIsToldItExists() {
        GfhdActivity screen = open(2);
        // A one-element array lets the anonymous listener set a flag that the wait lambda can
        // read, since captured locals must be effectively final.
        boolean[] done = new boolean[1];
        // Applied meanwhile elsewhere; this screen still offers to apply.
        new ActivityService(RuntimeEnvironment.getApplication()).apply(101, 2, new APIRequestListener() {
            @Override
            public void onResultData(JSONObject json, JSONObject data) {
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
        applyButton(screen);
        // The duplicate answer arrives asynchronously, so toast() is polled until it shows that
        // message.
        waitFor(() -> "已报名该活动".equals(toast()));
    }

    @Test
    public void backendDownClosesTheDialogAndTellsFailures() {
        login(2);
        // The backend is off before the screen starts, so every load it makes fails.
        server.down(true);
        GfhdActivity screen = start(GfhdActivity.class, new Intent(RuntimeEnvironment.getApplication(), GfhdActivity.class).putExtra("activityId", 101));
        loaded();
        shadowOf(screen).clickMenuItem(R.id.menu_share);
        // With nothing loaded, share starts no screen.
        assertNull(nextStarted(screen));
        // The four loads fail with a message each, then the apply and the comment.
        applyButton(screen);
        // Counting toasts rather than reading only the last one checks that each failure raised
        // its own message.
        waitFor(() -> ShadowToast.shownToastCount() == 5);
        click(screen, R.id.add_comment_button);
        GfhdActPublishComment composer = follow(screen, GfhdActPublishComment.class);
        type(composer, R.id.publishtext, "我也来");
        shadowOf(composer).clickMenuItem(R.id.menu_send);
        waitFor(() -> ShadowToast.shownToastCount() == 6);
    }
}
