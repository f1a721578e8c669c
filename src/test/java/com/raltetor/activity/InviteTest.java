/*
 * Covers an invite from user 2 to user 3, switching the logged-in user to act as each side.
 * createInvite builds the invite through 3's profile and the create form and returns the new id;
 * later screens open it by the inviteId extra. Open waits for a given state text, so each assert
 * follows the server's state. The notice test starts the main screen for each user and waits until
 * invite notices reach the local notice store before reading the notice and my-invite lists. The
 * last test checks that an unverified inviter and an incomplete form start nothing.
 */
package com.raltetor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.raltetor.AppCase;
import com.raltetor.R;
import com.raltetor.db.NoticeDao;

import org.junit.Test;

import java.util.Calendar;

/** Invite a user, view the invite, accept it, edit it, score it; it shows in the lists. */
public class InviteTest extends AppCase {

    /** The invite screen, once it shows the invite's state. */
    private static InviteActivity open(Intent intent, String state) {
        InviteActivity invite = start(InviteActivity.class, intent);
        // Waiting for the expected state rather than any text keeps a screen showing the previous
        // state from passing.
        waitFor(() -> text(invite, R.id.state_text_view).equals(state));
        return invite;
    }

    /** User 3's profile, once it shows the user. */
    private static MentorUserInfoActivity profile() {
        MentorUserInfoActivity user = start(MentorUserInfoActivity.class, new Intent().putExtra("userId", 3));
        waitFor(() -> !text(user, R.id.name_text_view).isEmpty());
        return user;
    }

    /** User 2 invites user 3 from 3's profile; returns the id of the invite that opens. */
    private int createInvite() {
        login(2);
        loadConfig();
        MentorUserInfoActivity user = profile();
        click(user, R.id.invite_button);
        CreateInviteActivity create = follow(user, CreateInviteActivity.class);

        click(create, R.id.time_edit_text);
        // Month 0 is January, as Calendar counts months; using next year keeps the date in the
        // future whenever the test runs.
        pickDate(Calendar.getInstance().get(Calendar.YEAR) + 1, 0, 3);
        type(create, R.id.location_edit_text, "新街口");
        type(create, R.id.reward_edit_text, "30");
        type(create, R.id.description_edit_text, "聊聊职业规划");
        click(create, R.id.done);

        Intent view = started(create, InviteActivity.class);
        assertTrue(create.isFinishing());
        // The create screen finishes as it starts the invite screen, and the id is read from that
        // intent.
        return view.getIntExtra("inviteId", 0);
    }

    @Test
    public void inviteAcceptEditScore() {
        int inviteId = createInvite();
        Intent view = new Intent().putExtra("inviteId", inviteId);
        InviteActivity sent = open(view, "等待接受");
        assertEquals("30门票", text(sent, R.id.reward_text_view));
        // Only January 3 and the zero seconds are fixed; the year and the time depend on the run,
        // hence the pattern.
        assertTrue(text(sent, R.id.time_text_view).matches("\\d{4}-01-03 \\d\\d:\\d\\d:00"));
        // The inviter sees no accept button; user 3 below does.
        assertEquals(View.GONE, sent.findViewById(R.id.accept_button).getVisibility());

        login(3);
        // Logging in as 3 and reopening the same intent shows the invite from the invitee's side.
        InviteActivity received = open(view, "等待接受");
        click(received, R.id.accept_button);
        waitFor(() -> text(received, R.id.state_text_view).equals("已接受"));

        login(2);
        sent = open(view, "已接受");
        click(sent, R.id.edit_button);
        // The edit screen was started for a result, so it is taken from the for-result record and
        // its result is handed back with giveBack.
        EditInviteActivity edit = start(EditInviteActivity.class, shadowOf(sent).getNextStartedActivityForResult().intent);
        type(edit, R.id.description_edit_text, "改到周末");
        click(edit, R.id.submit_btn);
        waitFor(edit::isFinishing);
        giveBack(edit, sent);
        assertEquals("改到周末", text(sent, R.id.description_text_view));

        ((ViewGroup) sent.findViewById(R.id.star_container)).getChildAt(3).performClick();
        waitFor(() -> "评分成功".equals(toast()));
        MentorUserInfoActivity profile = profile();
        waitFor(() -> text(profile, R.id.score_text_view).equals("评分 4.0"));
    }

    /** This user's phone: the main screen runs, and the notices sent to the user arrive. */
    private void phoneOf(int userId) {
        freshMessaging();
        login(userId);
        start(MainActivity.class);
        // The wait ends once the local notice store holds an invite notice for this user.
        waitFor(() -> !new NoticeDao().listSystemNoticeByUser(userId, "invite").isEmpty());
    }

    @Test
    public void refusedInviteInBothUsersNoticesAndLists() throws Exception {
        int inviteId = createInvite();
        phoneOf(3);
        NoticeInviteActivity notices = start(NoticeInviteActivity.class, new Intent());
        waitFor(() -> listText(notices, 0, R.id.message_text_view).equals("向您发起邀约"));
        assertEquals("聊聊职业规划", listText(notices, 0, R.id.description_text_view));
        list(notices, R.id.list).performItemClick(null, 0, 0);
        InviteActivity received = open(started(notices, InviteActivity.class), "等待接受");
        assertEquals(inviteId, received.getIntent().getIntExtra("inviteId", 0));
        click(received, R.id.refuse_button);
        waitFor(() -> text(received, R.id.state_text_view).equals("已拒绝"));

        phoneOf(2);
        NoticeInviteActivity senderNotices = start(NoticeInviteActivity.class, new Intent());
        waitFor(() -> listText(senderNotices, 0, R.id.message_text_view).equals("拒绝了您的邀约"));
        UserActEntryActivity entries = start(UserActEntryActivity.class, new Intent());
        // The first entry of the user's activity entries leads to my invites, whose row 0 shows
        // the refusal and the reward.
        list(entries, R.id.list).performItemClick(null, 0, 0);
        MyInviteActivity mine = follow(entries, MyInviteActivity.class);
        waitFor(() -> listText(mine, 0, R.id.message_text_view).equals("拒绝了您的邀约"));
        assertEquals("30门票", listText(mine, 0, R.id.reward_text_view));
    }

    @Test
    public void unverifiedUserAndIncompleteFormRefused() {
        login(4);
        loadConfig();
        MentorUserInfoActivity user = profile();
        click(user, R.id.invite_button);
        settle();
        // User 4 cannot invite, so tapping invite starts no screen.
        assertNull(nextStarted(user));

        login(2);
        CreateInviteActivity create = start(CreateInviteActivity.class, new Intent().putExtra("userId", 3));
        type(create, R.id.description_edit_text, "聊聊");
        click(create, R.id.done);
        // The reward is checked before the description: with only a description the reward message
        // shows, and with a reward but a cleared description the description message does.
        assertEquals("请输入酬谢门票数", toast());
        type(create, R.id.reward_edit_text, "5");
        type(create, R.id.description_edit_text, "");
        click(create, R.id.done);
        assertEquals("请填写描述信息", toast());
        settle();
        assertNull(nextStarted(create));
    }
}
