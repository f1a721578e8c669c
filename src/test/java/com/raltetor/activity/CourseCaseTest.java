/*
 * Opens the course case screen after login(3) and checks what it shows. The tests cover its title,
 * author, two images and single comment, and adding a comment through CoursePushCommentActivity.
 * They also check following and unfollowing, the image viewer, sharing, and a private message to
 * account 1. The test starts each screen that the course case opens from its intent, then hands
 * that screen's result back with receiveResult. That hand-over is what makes the course case
 * reload.
 */
package com.raltetor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.raltetor.AppCase;
import com.raltetor.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A course case opened from the home feed: comments, comment, follow, images, share, submit a story. */
public class CourseCaseTest extends AppCase {

    /** Opens the course case as the home feed item does (extra activityId) and waits for it. */
    private CourseCaseActivity open(int id) {
        // Passes the same extra that the home feed item uses.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseCaseActivity.class);
        intent.putExtra("activityId", id);
        CourseCaseActivity course = start(CourseCaseActivity.class, intent);
        // An empty title means the details have not loaded yet, so the helper returns only once
        // the title is filled.
        waitFor(() -> !text(course, R.id.tv_title).isEmpty());
        return course;
    }

    @Test
    public void commentOnACourseCaseFromTheHomeFeed() {
        login(3);
        CourseCaseActivity course = open(114);
        assertEquals("从0到1：一次完整的产品需求评审", text(course, R.id.tv_title));
        assertEquals("张伟", text(course, R.id.text_name));
        assertEquals(2, course.iamgecontain.getAdapter().getCount());
        // The case starts with exactly one comment.
        waitFor(() -> rows(course, R.id.list) == 1);

        click(course, R.id.content_edit_text);
        Intent next = started(course, CoursePushCommentActivity.class);
        CoursePushCommentActivity compose = start(CoursePushCommentActivity.class, next);
        type(compose, R.id.publishtext, "求课件！");
        shadowOf(compose).clickMenuItem(R.id.menu_send);
        waitFor(compose::isFinishing);

        // The composer's result code is delivered to the course case, which then reloads its
        // comments.
        shadowOf(course).receiveResult(next, shadowOf(compose).getResultCode(), null);
        waitFor(() -> rows(course, R.id.list) == 2);
        // The new comment is row 0, ahead of the comment that was already there.
        assertEquals("求课件！", row(course, R.id.list, 0));
    }

    @Test
    public void emptyCommentIsNotSent() {
        login(3);
        CourseCaseActivity course = open(114);
        waitFor(() -> rows(course, R.id.list) == 1);
        click(course, R.id.conmment); // the "评论" button beside the field opens the same composer
        Intent next = started(course, CoursePushCommentActivity.class);
        CoursePushCommentActivity compose = start(CoursePushCommentActivity.class, next);
        shadowOf(compose).clickMenuItem(R.id.menu_send);
        settle();
        // With nothing typed, send keeps the composer open.
        assertFalse(compose.isFinishing());
        // A result code of 0 (RESULT_CANCELED) goes back, and the comment count stays at one.
        shadowOf(course).receiveResult(next, 0, null);
        settle();
        assertEquals(1, rows(course, R.id.list));
    }

    @Test
    public void unfollowThenFollow() {
        login(3);
        CourseCaseActivity course = open(114);
        assertEquals("取消关注", text(course, R.id.guanzhu));
        click(course, R.id.guanzhu);
        waitFor(() -> text(course, R.id.guanzhu).equals("关注"));
        // A freshly opened screen loads the follow state anew, so the toggle must have been stored
        // and not just shown.
        assertEquals("关注", text(open(114), R.id.guanzhu));

        click(course, R.id.guanzhu);
        waitFor(() -> text(course, R.id.guanzhu).equals("取消关注"));
        assertEquals("取消关注", text(open(114), R.id.guanzhu));
    }

    @Test
    public void tappedImageOpensFirstInTheViewer() {
        login(3);
        CourseCaseActivity course = open(114);
        // Taps the second image (position 1). The viewer gets both images and opens on index 1.
        course.iamgecontain.performItemClick(null, 1, 0);
        SampleImage viewer = follow(course, SampleImage.class);
        assertEquals(2, viewer.pager.getAdapter().getCount());
        assertEquals(1, viewer.pager.getCurrentItem());
    }

    @Test
    public void shareAndSubmitAStoryToTheGossipAccount() {
        login(3);
        loadConfig();
        CourseCaseActivity course = open(115);

        shadowOf(course).clickMenuItem(R.id.menu_share);
        Intent share = started(course, ShareActivity.class);
        // The share URL ends with "/personal/" and the case id.
        assertEquals("http://app-share.example:9999/personal/115", share.getStringExtra("url"));
        assertEquals("个人理财入门：基金定投案例", share.getStringExtra("title"));

        click(course, R.id.xin);
        Intent chat = started(course, TalkActivity.class);
        // The message button opens a chat with user id 1, whose name becomes the chat title.
        assertEquals(1, JSON.parseObject(chat.getStringExtra("userJSON")).getIntValue("id"));
        TalkActivity talk = start(TalkActivity.class, chat);
        assertEquals("八卦小编", talk.getSupportActionBar().getTitle());
    }

    @Test
    public void backendDownClosesTheDialogAndTellsFailures() {
        login(3);
        server.down(true);
        // makeIntent is used instead of open(), because open() waits for a title that this failed
        // load is not expected to fill.
        CourseCaseActivity course = start(CourseCaseActivity.class, CourseCaseActivity.makeIntent(RuntimeEnvironment.getApplication(), 114));
        loaded();
        assertEquals("网络连接失败，请稍后再试", toast());
        shadowOf(course).clickMenuItem(R.id.menu_share);
        // With no details loaded, share starts nothing.
        assertNull(nextStarted(course));

        click(course, R.id.content_edit_text);
        CoursePushCommentActivity compose = follow(course, CoursePushCommentActivity.class);
        type(compose, R.id.publishtext, "求课件！");
        shadowOf(compose).clickMenuItem(R.id.menu_send);
        // The second toast is the failed send, after the failed load. The composer stays open with
        // its text.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertFalse(compose.isFinishing());
    }
}
