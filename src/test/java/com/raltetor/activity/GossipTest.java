/*
 * Exercises a gossip post in both screens that show it. FinancialActivity is opened with a
 * gossipId extra, as from the home feed; GossipCommentActivity is the other screen. Tests log in,
 * start the screen, and wait for its text and an exact comment count, so new comments can be
 * asserted by the count growing and by row 0. Comments go in inline and through a composer whose
 * result is handed back to the post. The menu covers share, report and author-only delete, and the
 * follow and story buttons start other screens. The last test switches the backend off and expects
 * one failure toast per screen.
 */
package com.raltetor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.raltetor.AppCase;
import com.raltetor.R;
import com.raltetor.common.APIRequestListener;
import com.raltetor.service.GossipService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A gossip post (FinancialActivity from the home feed, GossipCommentActivity from the seek list). */
public class GossipTest extends AppCase {

    /** Opens the gossip as the home feed item does (extra gossipId) and waits for it and its comments. */
    private FinancialActivity open(int id, int comments) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FinancialActivity.class);
        intent.putExtra("gossipId", id);
        FinancialActivity gossip = start(FinancialActivity.class, intent);
        // Waiting for the exact count rather than any rows gives each test a known starting list:
        // 1 comment for 201, 0 for 202.
        waitFor(() -> !text(gossip, R.id.title).isEmpty() && rows(gossip, R.id.list) == comments);
        return gossip;
    }

    @Test
    public void commentOnAGossipFromTheHomeFeed() {
        login(2);
        FinancialActivity gossip = open(201, 1);
        assertEquals("新街口又开了一家网红书店", text(gossip, R.id.title));
        assertEquals("2026.12.16", text(gossip, R.id.time));
        // Pictures are read through the adapter of the public imagecontain field; post 201 has
        // one.
        assertEquals(1, gossip.imagecontain.getAdapter().getCount());

        type(gossip, R.id.content_edit_text, "周末去看看");
        click(gossip, R.id.send);
        waitFor(() -> rows(gossip, R.id.list) == 2);
        // New comments appear at row 0, the top of the list.
        assertEquals("周末去看看", row(gossip, R.id.list, 0));

        click(gossip, R.id.tucao);
        Intent next = started(gossip, FinancialPushcommentActivity.class);
        FinancialPushcommentActivity compose = start(FinancialPushcommentActivity.class, next);
        type(compose, R.id.publishtext, "晚上的读书会不错");
        shadowOf(compose).clickMenuItem(R.id.menu_send);
        // Right after the tap the composer is still open; it finishes only once the send answers.
        assertFalse(compose.isFinishing());
        waitFor(compose::isFinishing);

        // The result goes back under the intent the post started, and the post then shows the
        // third comment, again at row 0.
        shadowOf(gossip).receiveResult(next, shadowOf(compose).getResultCode(), null);
        waitFor(() -> rows(gossip, R.id.list) == 3);
        assertEquals("晚上的读书会不错", row(gossip, R.id.list, 0));
    }

    @Test
    public void emptyCommentIsNotSent() {
        login(2);
        FinancialActivity gossip = open(201, 1);
        // A send with nothing typed posts nothing.
        click(gossip, R.id.send);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FinancialPushcommentActivity.class);
        intent.putExtra("gossipId", 201);
        FinancialPushcommentActivity compose = start(FinancialPushcommentActivity.class, intent);
        // A composer opened directly with only a gossipId also stays open on an empty send.
        shadowOf(compose).clickMenuItem(R.id.menu_send);
        settle();
        assertFalse(compose.isFinishing());
        // Reopening the post and still finding one comment shows that neither empty send reached
        // the server.
        assertEquals(1, rows(open(201, 1), R.id.list));
    }

    @Test
    public void followAndReport() {
        login(2);
        FinancialActivity gossip = open(202, 0);
        // User 2 is not the author of 202, so report shows and delete is hidden; as user 1 below
        // it is the reverse.
        assertTrue(gossip.jubaoMenItem.isVisible());
        assertFalse(gossip.deleteMenuItem.isVisible());
        click(gossip, R.id.guanzhu);
        waitFor(() -> text(gossip, R.id.guanzhu).equals("取消关注"));
        // A freshly opened copy also shows the unfollow label, so the follow was stored on the
        // server, not only on the button.
        assertEquals("取消关注", text(open(202, 0), R.id.guanzhu));

        shadowOf(gossip).clickMenuItem(R.id.menu_jubao);
        confirm();
        assertEquals(4544, nextStarted(gossip).getIntExtra("jubao", 0));
    }

    @Test
    public void authorDeletesOwnGossip() {
        login(1);
        FinancialActivity gossip = open(202, 0);
        assertTrue(gossip.deleteMenuItem.isVisible());
        assertFalse(gossip.jubaoMenItem.isVisible());

        shadowOf(gossip).clickMenuItem(R.id.menu_delete);
        confirm();
        // Deleting closes the post screen.
        waitFor(gossip::isFinishing);
        // A one-element array lets the listener hand its message to the wait lambda.
        String[] error = new String[1];
        // getGossip is called directly, so the deletion is checked on the server rather than
        // through any screen.
        new GossipService(RuntimeEnvironment.getApplication()).getGossip(1, 202, new APIRequestListener() {
            @Override
            public void onResultError(boolean ok, JSONObject json, String message) {
                error[0] = message;
            }
        });
        waitFor(() -> error[0] != null);
        assertEquals("内容不存在或已删除", error[0]);
    }

    @Test
    public void shareAndSubmitAStory() {
        login(2);
        loadConfig();
        FinancialActivity gossip = open(201, 1);
        shadowOf(gossip).clickMenuItem(R.id.menu_share);
        Intent share = nextStarted(gossip);
        assertEquals("http://app.example:9999/gossip/201", share.getStringExtra("url"));
        // The share URL ends in the gossip id, and the content is the post's body text.
        assertEquals("据说二十四小时营业，晚上还有读书会，有人去过吗？", share.getStringExtra("content"));
        start(ShareActivity.class, share);

        click(gossip, R.id.tougao);
        Intent chat = started(gossip, TalkActivity.class);
        // The story button opens a talk with user 1, read as the id inside the userJSON string
        // extra.
        assertEquals(1, JSON.parseObject(chat.getStringExtra("userJSON")).getIntValue("id"));
    }

    @Test
    public void gossipFromTheSeekListTakesCommentsAndStories() {
        login(2);
        loadConfig();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GossipCommentActivity.class);
        intent.putExtra("gossipId", 201);
        GossipCommentActivity gossip = start(GossipCommentActivity.class, intent);
        // This screen is waited on through content_text_view instead of a title.
        waitFor(() -> !text(gossip, R.id.content_text_view).isEmpty() && rows(gossip, R.id.list) == 1);

        type(gossip, R.id.content_edit_text, "同问");
        // Here the send button is comment_button, and the new comment again lands at row 0.
        click(gossip, R.id.comment_button);
        waitFor(() -> rows(gossip, R.id.list) == 2);
        assertEquals("同问", row(gossip, R.id.list, 0));

        click(gossip, R.id.btn);
        // The btn button starts a screen whose userJSON names user 1, as tougao does on the other
        // screen.
        assertEquals(1, JSON.parseObject(nextStarted(gossip).getStringExtra("userJSON")).getIntValue("id"));
        shadowOf(gossip).clickMenuItem(R.id.menu_share);
        assertEquals("http://app.example:9999/gossip/201", nextStarted(gossip).getStringExtra("url"));
    }

    /** With the backend down, share waits for a post that never loads, and each failed comment is told. */
    @Test
    public void backendDownSharesNothingAndTellsFailedComments() {
        login(2);
        server.down(true);
        // No wait follows start, because the post never loads with the backend down.
        FinancialActivity gossip = start(FinancialActivity.class, new Intent(RuntimeEnvironment.getApplication(), FinancialActivity.class).putExtra("gossipId", 201));
        shadowOf(gossip).clickMenuItem(R.id.menu_share);
        assertNull(nextStarted(gossip));
        type(gossip, R.id.content_edit_text, "周末去看看");
        click(gossip, R.id.send);
        // Toasts accumulate across the three screens, so the expected count rises 1, 2, 3, one per
        // failed send.
        waitFor(() -> ShadowToast.shownToastCount() == 1);

        GossipCommentActivity seek = start(GossipCommentActivity.class, new Intent(RuntimeEnvironment.getApplication(), GossipCommentActivity.class).putExtra("gossipId", 201));
        shadowOf(seek).clickMenuItem(R.id.menu_share);
        assertNull(nextStarted(seek));
        type(seek, R.id.content_edit_text, "同问");
        click(seek, R.id.comment_button);
        waitFor(() -> ShadowToast.shownToastCount() == 2);

        PublishComment compose = start(PublishComment.class, new Intent(RuntimeEnvironment.getApplication(), PublishComment.class).putExtra("gossipId", 201));
        type(compose, R.id.publishtext, "晚上的读书会不错");
        shadowOf(compose).clickMenuItem(R.id.menu_send);
        waitFor(() -> ShadowToast.shownToastCount() == 3);
        // The last toast, from PublishComment, is the network failure message.
        assertEquals("网络连接失败，请稍后再试", toast());
    }
}
