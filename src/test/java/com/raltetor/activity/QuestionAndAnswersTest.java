/*
 * Tests the Q&A detail screen, QuestionAndAnswers, opened as the home feed opens it, and the
 * answer composer, AnswersPushCommentActivity. open starts the screen with both extras and waits
 * for the title. serverActivity reads the activity back through ActivityService, so comment count,
 * follow state and deletion are checked where they are stored, not only in the UI. User 2 reads
 * question 110, and user 3 is its author.
 */
package com.raltetor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.raltetor.AppCase;
import com.raltetor.R;
import com.raltetor.common.APIRequestListener;
import com.raltetor.service.ActivityService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** A Q&A opened from the home feed: answers, answer, follow, report, delete own, share. */
public class QuestionAndAnswersTest extends AppCase {

    /** Opens the Q&A as the home feed item does (extras qaid and activityjosn) and waits for it. */
    private QuestionAndAnswers open(int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuestionAndAnswers.class);
        intent.putExtra("qaid", id);
        // The JSON extra carries only id and parent_type. The rest of the question comes from the
        // screen's own load, hence the title wait below.
        intent.putExtra("activityjosn", "{\"id\":" + id + ",\"parent_type\":\"qa\"}");
        QuestionAndAnswers qa = start(QuestionAndAnswers.class, intent);
        waitFor(() -> !text(qa, R.id.title).isEmpty());
        return qa;
    }

    /** The server's answer to getActivity for this id: the activity, or null once it is gone. */
    private JSONObject serverActivity(int id) {
        // Slot 0 receives the activity on success; slot 1 receives the raw json from either
        // callback. The wait therefore ends on success or on error, and after an error slot 0
        // stays null, which is how a deleted question reads.
        final JSONObject[] out = new JSONObject[2];
        new ActivityService(RuntimeEnvironment.getApplication()).getActivity(2, id, new APIRequestListener() {
            @Override
            public void onResultData(JSONObject json, JSONObject data) {
                out[0] = data.getJSONObject("activity");
                out[1] = json;
            }

            @Override
            public void onResultError(boolean ok, JSONObject json, String message) {
                out[1] = json;
            }
        });
        waitFor(() -> out[1] != null);
        return out[0];
    }

    @Test
    public void answerAQuestionFromTheHomeFeed() {
        login(2);
        QuestionAndAnswers qa = open(111);
        assertEquals("程序员转行做产品经理需要准备什么？", text(qa, R.id.title));
        assertEquals("王强", text(qa, R.id.name_text_view));
        assertEquals(1, qa.imagecontain.getAdapter().getCount());
        assertEquals(0, rows(qa, R.id.list));

        click(qa, R.id.conmment);
        // conmment opens the composer. Handing its result back makes the question screen reload
        // its answers, giving one row with the sent text.
        Intent next = started(qa, AnswersPushCommentActivity.class);
        AnswersPushCommentActivity answer = start(AnswersPushCommentActivity.class, next);
        type(answer, R.id.publishtext, "先补用户研究和数据分析。");
        shadowOf(answer).clickMenuItem(R.id.menu_send);
        waitFor(answer::isFinishing);

        shadowOf(qa).receiveResult(next, shadowOf(answer).getResultCode(), null);
        waitFor(() -> rows(qa, R.id.list) == 1);
        assertEquals("先补用户研究和数据分析。", row(qa, R.id.list, 0));
    }

    @Test
    public void emptyAnswerIsNotSent() {
        login(2);
        // The composer is started directly with only activityId 111. An empty send leaves it open
        // and keeps comment_count at 0.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnswersPushCommentActivity.class);
        intent.putExtra("activityId", 111);
        AnswersPushCommentActivity answer = start(AnswersPushCommentActivity.class, intent);
        shadowOf(answer).clickMenuItem(R.id.menu_send);
        settle();
        assertFalse(answer.isFinishing());
        assertEquals(0, serverActivity(111).getIntValue("comment_count"));
    }

    @Test
    public void followThenUnfollow() {
        login(2);
        QuestionAndAnswers qa = open(110);
        assertEquals("关注", text(qa, R.id.guanzhu));
        click(qa, R.id.guanzhu);
        waitFor(() -> text(qa, R.id.guanzhu).equals("取消关注"));
        // A freshly opened screen also shows 取消关注, so the follow state is stored and not just set
        // on the button.
        assertEquals("取消关注", text(open(110), R.id.guanzhu));

        click(qa, R.id.guanzhu);
        waitFor(() -> text(qa, R.id.guanzhu).equals("关注"));
        // isConcern is read as a string, so the unfollowed state is checked as "false".
        assertEquals("false", serverActivity(110).getString("isConcern"));
    }

    @Test
    public void othersReportAndShare() {
        login(2);
        QuestionAndAnswers qa = open(110);
        // A reader sees report and not delete. Confirming the report opens FeedbackActivity with
        // jubao extra 4544.
        assertTrue(qa.jubaoMenItem.isVisible());
        assertFalse(qa.deleteMenuItem.isVisible());

        shadowOf(qa).clickMenuItem(R.id.menu_jubao);
        confirm();
        Intent report = started(qa, FeedbackActivity.class);
        assertEquals(4544, report.getIntExtra("jubao", 0));

        shadowOf(qa).clickMenuItem(R.id.menu_share);
        // The share screen gets the question's title and its url.
        Intent share = started(qa, ShareActivity.class);
        assertEquals("设计专业毕业，去大厂还是去创业公司？", share.getStringExtra("title"));
        assertEquals("http://mentor.example:9999/personal/110", share.getStringExtra("url"));
    }

    @Test
    public void authorDeletesOwnQuestion() {
        login(3);
        QuestionAndAnswers qa = open(110);
        assertTrue(qa.deleteMenuItem.isVisible());
        assertFalse(qa.jubaoMenItem.isVisible());

        shadowOf(qa).clickMenuItem(R.id.menu_delete);
        confirm();
        waitFor(qa::isFinishing);
        assertNull(serverActivity(110));
    }

    @Test
    public void shareWaitsForTheQuestion() {
        login(2);
        server.down(true);
        // The server is down and the activityjosn extra is absent, so the question never loads and
        // share starts nothing.
        QuestionAndAnswers qa = start(QuestionAndAnswers.class, new Intent(RuntimeEnvironment.getApplication(), QuestionAndAnswers.class).putExtra("qaid", 110));
        loaded();
        shadowOf(qa).clickMenuItem(R.id.menu_share);
        assertNull(nextStarted(qa));
    }
}
