/*
 * Exercises the personal activity detail screens. The cases are applying and cancelling,
 * applicants and comments, the real-name prompt, the founder's manage, edit, settle and cancel
 * paths, a settled activity's locked state, the home-feed PartyActivity path and a failed load.
 * Each test signs in a given user id, opens a screen with an activityId extra built by open, and
 * waits on visible text before asserting, because loads finish asynchronously. Results between
 * screens are handed over by hand through the Robolectric shadow's receiveResult, so the order
 * start, act, finish, receiveResult has to be kept.
 */
package com.raltetor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.raltetor.AppCase;
import com.raltetor.R;
import com.raltetor.adapter.HomeChildFragmentListAdapter;
import com.raltetor.common.APIRequestListener;
import com.raltetor.fragment.HomeChildFragment;
import com.raltetor.service.ActivityService;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** A personal activity (GrhdActivity; PartyActivity from the home feed). */
public class PersonalActTest extends AppCase {

    /** A user who came in through the main screen, which loads the app's config. */
    private void signIn(int userId) {
        login(userId);
        // Loading the config after login puts screens started directly in the same state as when
        // they are reached through the main screen.
        loadConfig();
    }

    /**
     * GrhdActivity and PartyActivity both read the activity to show from this activityId extra.
     */
    private static Intent open(Class<?> screen, int activityId) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("activityId", activityId);
    }

    private static void assertGone(int activityId) {
        // A one-element array lets the anonymous listener write the message, since captured locals
        // must be effectively final.
        String[] error = new String[1];
        new ActivityService(RuntimeEnvironment.getApplication()).getActivity(2, activityId, new APIRequestListener() {
            @Override
            public void onResultError(boolean requestOK, JSONObject json, String message) {
                error[0] = message;
            }
        });
        // Only the error callback is overridden, so this wait ends only when the lookup fails.
        waitFor(() -> error[0] != null);
        assertEquals("活动不存在或已删除", error[0]);
    }

    @Test
    public void applySeeApplicantsCommentAndCancel() {
        // User 3 is not yet an applicant of 103, which starts with one applicant ("报名 1").
        signIn(3);
        GrhdActivity grhd = start(GrhdActivity.class, open(GrhdActivity.class, 103));
        waitFor(() -> text(grhd, R.id.apply_count_text_view).equals("报名 1"));
        assertEquals("一对一简历指导", text(grhd, R.id.title_text_view));

        // For a non-founder, part_d_c applies once the dialog is confirmed. The button then reads
        // 取消报名 and the count rises to 2.
        click(grhd, R.id.part_d_c);
        confirm();
        waitFor(() -> text(grhd, R.id.apply_button).equals("取消报名"));
        assertEquals("报名成功", toast());
        assertEquals("报名 2", text(grhd, R.id.apply_count_text_view));

        click(grhd, R.id.part_c_b);
        ActApplyActivity applicants = follow(grhd, ActApplyActivity.class);
        // Two rows are expected: the existing applicant plus user 3.
        waitFor(() -> applicants.listView.getCount() == 2);

        click(grhd, R.id.part_c_e);
        ActCommentActivity comments = follow(grhd, ActCommentActivity.class);
        // The comment list starts with one entry, and the new comment makes it two.
        waitFor(() -> comments.listView.getCount() == 1);
        comments.contentEditText.setText("我想参加");
        click(comments, R.id.comment_button);
        waitFor(() -> comments.listView.getCount() == 2);

        // Pressing the same part while applied cancels the application, which takes the count back
        // to 1.
        click(grhd, R.id.part_d_c);
        confirm();
        waitFor(() -> text(grhd, R.id.apply_button).equals("报名"));
        assertEquals("报名 1", text(grhd, R.id.apply_count_text_view));
    }

    @Test
    public void unverifiedUserIsSentToRealNameAuth() {
        // User 4 gets the real-name tip instead of applying. The tip's button_1 leads to
        // RealNameAuthActivity.
        signIn(4);
        GrhdActivity grhd = start(GrhdActivity.class, open(GrhdActivity.class, 104));
        waitFor(() -> text(grhd, R.id.title_text_view).length() > 0);
        click(grhd, R.id.part_d_c);
        assertEquals("既然来了,做个有身份的人", tipText());
        tip().getContentView().findViewById(R.id.button_1).performClick();
        started(grhd, RealNameAuthActivity.class);
    }

    @Test
    public void founderEditsTitleAndSettles() {
        signIn(2);
        GrhdActivity grhd = start(GrhdActivity.class, open(GrhdActivity.class, 103));
        waitFor(() -> text(grhd, R.id.apply_count_text_view).equals("报名 1"));
        // For founder user 2 the button reads 敲定, and part_d_c starts ActManageActivity instead of
        // applying.
        assertEquals("敲定", text(grhd, R.id.apply_button));

        click(grhd, R.id.part_d_c);
        Intent manageIntent = started(grhd, ActManageActivity.class);
        // Robolectric only records the started Intent, so the next screen is launched by hand from
        // it.
        ActManageActivity manage = start(ActManageActivity.class, manageIntent);
        loaded();
        click(manage, R.id.edit_title_button);
        Intent editIntent = started(manage, EditActActivity.class);
        EditActActivity edit = start(EditActActivity.class, editIntent);
        edit.titleEditText.setText("简历指导（周六）");
        click(edit, R.id.submit_button);
        waitFor(edit::isFinishing);
        // Edit's result goes back to the manage screen, which reloads before the first applicant
        // is checked and settled.
        shadowOf(manage).receiveResult(editIntent, shadowOf(edit).getResultCode(), null);
        loaded();
        manage.listView.setItemChecked(0, true);
        click(manage, R.id.settle_button);
        waitFor(manage::isFinishing);
        assertEquals(39312, shadowOf(manage).getResultCode());
        // The code the manage screen finished with is passed on to GrhdActivity, which reloads and
        // shows the edited title.
        shadowOf(grhd).receiveResult(manageIntent, 39312, null);
        waitFor(() -> text(grhd, R.id.title_text_view).equals("简历指导（周六）"));
    }

    @Test
    public void settledActivityShowsOnlyTheChosen() {
        signIn(3);
        // Activity 105 is settled. Its heading is 确定参加, apply and sub_part_c are disabled,
        // sub_part_d is gone, and only the chosen applicant is listed.
        GrhdActivity grhd = start(GrhdActivity.class, open(GrhdActivity.class, 105));
        waitFor(() -> text(grhd, R.id.applies_title_text_view).equals("确定参加"));
        assertFalse(grhd.findViewById(R.id.apply_button).isEnabled());
        assertFalse(grhd.findViewById(R.id.sub_part_c).isEnabled());
        assertEquals(View.GONE, grhd.findViewById(R.id.sub_part_d).getVisibility());
        waitFor(() -> grhd.appliesContainer.getChildCount() == 1);
    }

    @Test
    public void founderCancels() {
        signIn(2);
        GrhdActivity grhd = start(GrhdActivity.class, open(GrhdActivity.class, 103));
        waitFor(() -> text(grhd, R.id.apply_count_text_view).equals("报名 1"));
        click(grhd, R.id.part_d_c);
        Intent manageIntent = started(grhd, ActManageActivity.class);
        ActManageActivity manage = start(ActManageActivity.class, manageIntent);
        loaded();
        // Cancelling from the manage screen deletes 103, so the lookup in assertGone fails.
        // GrhdActivity finishes once it receives the manage result.
        click(manage, R.id.cancel_button);
        confirm();
        waitFor(manage::isFinishing);
        assertEquals("活动已取消", toast());
        assertGone(103);
        shadowOf(grhd).receiveResult(manageIntent, shadowOf(manage).getResultCode(), null);
        assertTrue(grhd.isFinishing());
    }

    /** The detail screen the home feed's activities page opens for the given activity. */
    private PartyActivity fromHomeFeed(int activityId) {
        // Waits 200 ms for the activity page to load, then until it exists and has items. It then
        // calls the page's click handler for each item whose id matches, and follow picks up the
        // PartyActivity started. If no id matches, nothing is clicked.
        MainActivity main = start(MainActivity.class);
        // A page loads 200 ms after it becomes visible.
        pass(200);
        waitFor(() -> homePage(main, "activity") != null && homePage(main, "activity").getAdapter().getItemCount() > 0);
        HomeChildFragment page = homePage(main, "activity");
        List<JSONObject> items = ((HomeChildFragmentListAdapter) page.getAdapter()).getData();
        // The loop does not stop at the first match, so a repeated id would be clicked more than
        // once.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getIntValue("id") == activityId) {
                page.OnItemClickListener(null, i);
            }
        }
        return follow(main, PartyActivity.class);
    }

    @Test
    public void homeFeedScreenApplies() {
        signIn(3);
        // User 3 applies to 104 through PartyActivity. This adds one child to appliesContainer.
        PartyActivity party = fromHomeFeed(104);
        waitFor(() -> text(party, R.id.name_text_view).equals("周末玄武湖晨跑"));
        click(party, R.id.apply_button);
        confirm();
        waitFor(() -> text(party, R.id.apply_button).equals("取消报名"));
        waitFor(() -> party.appliesContainer.getChildCount() == 1);

        click(party, R.id.head_image_view); // the comment composer
        GfhdActPublishComment composer = follow(party, GfhdActPublishComment.class);
        type(composer, R.id.publishtext, "我也去");
        shadowOf(composer).clickMenuItem(R.id.menu_send);
        waitFor(composer::isFinishing);
        // giveBack returns the composer's result to PartyActivity, which reloads its comment list
        // to a single row with the posted text.
        giveBack(composer, party);
        waitFor(() -> rows(party, R.id.list) == 1);
        assertEquals("我也去", row(party, R.id.list, 0));
    }

    @Test
    public void homeFeedScreenOwnerDeletes() {
        // User 5 owns 104 and so can delete it from the menu. After confirming, the screen
        // finishes and the lookup in assertGone fails.
        signIn(5);
        PartyActivity party = fromHomeFeed(104);
        waitFor(() -> text(party, R.id.name_text_view).equals("周末玄武湖晨跑"));
        shadowOf(party).clickMenuItem(R.id.menu_delete);
        confirm();
        waitFor(party::isFinishing);
        assertGone(104);
    }

    @Test
    public void failedLoadIsToldAndMissingDataWaits() {
        signIn(2);
        // With server.down(true) the load fails with a toast. The edit and share menus and the
        // head and part_c_b clicks then start nothing, because no detail data has arrived.
        server.down(true);
        GrhdActivity grhd = start(GrhdActivity.class, open(GrhdActivity.class, 103));
        loaded();
        assertEquals("网络连接失败，请稍后再试", toast());
        shadowOf(grhd).clickMenuItem(R.id.menu_edit);
        shadowOf(grhd).clickMenuItem(R.id.menu_share);
        click(grhd, R.id.head_image_view);
        click(grhd, R.id.part_c_b);
        assertNull(nextStarted(grhd));

        server.down(false);
        // Opened with only activityId and no feed JSON, PartyActivity still fetches and shows the
        // activity's name.
        PartyActivity party = start(PartyActivity.class, open(PartyActivity.class, 104)); // no feed JSON
        waitFor(() -> text(party, R.id.name_text_view).equals("周末玄武湖晨跑"));
    }
}
