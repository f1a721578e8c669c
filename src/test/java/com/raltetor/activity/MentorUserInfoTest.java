/*
 * Tests another user's profile, MentorUserInfoActivity, mostly reached from a row of the mentor
 * tab on the main screen. It extends ImCase so that user 3's IM queue can be polled for the master
 * request. The main test walks like, master request, talk, invite, add to group, the head image
 * and the activity rows. Another test first uses the backend's HTTP API to use up user 2's daily
 * connections and checks the refusal. The rest cover a failed load and an unverified viewer.
 */
package com.raltetor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.raltetor.message.ImCase;
import com.raltetor.R;
import com.raltetor.adapter.MentorUserInfoAdapter;
import com.raltetor.fragment.MentorFragment;
import com.raltetor.im.IM;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Another user's profile and what the viewer can do there. */
public class MentorUserInfoTest extends ImCase {

    private static final String SERVICE = "http://service.example/api/user/";

    /** The profile of the user in row `row` of the mentor tab, opened from the main screen. */
    private MentorUserInfoActivity profileFromMentorTab(int row) {
        MainActivity main = start(MainActivity.class);
        // The tab is clicked only once the fragment exists, and the row is clicked only once the
        // adapter holds more items than its index.
        waitFor(() -> fragment(main, MentorFragment.class) != null);
        click(main, R.id.tab_mentor);
        ListView users = (ListView) fragment(main, MentorFragment.class).getView().findViewById(R.id.user_list);
        waitFor(() -> users.getAdapter().getCount() > row);
        users.performItemClick(null, row, row);
        MentorUserInfoActivity profile = follow(main, MentorUserInfoActivity.class);
        waitFor(() -> !text(profile, R.id.name_text_view).isEmpty());
        return profile;
    }

    @Test
    public void profileShowsTheUserAndOffersLikeRequestsTalkInviteGroupHeadAndActivities() throws Exception {
        login(2);
        MentorUserInfoActivity profile = profileFromMentorTab(2);
        // 李娜: her counts (2 sign-ups, 1 Q&A and 1 comment make 4), no score yet, her two activities
        assertEquals("李娜", text(profile, R.id.name_text_view));
        // Liveness and the row count load separately, so both are awaited; the seven rows end with
        // her two activities at positions 5 and 6.
        waitFor(() -> "4".equals(text(profile, R.id.liveness_text_view)) && profile.listView.getAdapter().getCount() == 7);
        assertEquals("0", text(profile, R.id.wanttosee_count_text_view));
        assertEquals(View.GONE, profile.scoreTextView.getVisibility());

        // like, then unlike
        click(profile, R.id.like_button);
        // Waiting for enabled as well as selected makes the count check follow the finished
        // request: 1 after like, 0 after unlike.
        waitFor(() -> profile.likeButton.isSelected() && profile.likeButton.isEnabled());
        assertEquals(1, profile.likeButton.getCount());
        click(profile, R.id.like_button);
        waitFor(() -> !profile.likeButton.isSelected() && profile.likeButton.isEnabled());
        assertEquals(0, profile.likeButton.getCount());

        // ask her to be my master: the request reaches her account through IM
        click(profile, R.id.master_button);
        confirm();
        assertEquals("请求已发出", toast());
        // A one-element array lets the wait lambda keep the request once found.
        JSONObject[] request = new JSONObject[1];
        waitFor(() -> {
            JSONArray q = poll(3);
            // The message's userData is itself a JSON string and is parsed again to reach
            // data.userId and data.type.
            if (!q.isEmpty()) request[0] = JSON.parseObject(q.getJSONObject(0).getString("userData"));
            return request[0] != null;
        });
        assertEquals(2, (int) request[0].getJSONObject("data").getInteger("userId"));
        assertEquals("master", request[0].getJSONObject("data").getString("type"));

        // talk and invite, each after the connection is made
        click(profile, R.id.i_want_button);
        click(profile, R.id.talk_button);
        Intent talk = started(profile, TalkActivity.class);
        assertEquals(3, (int) JSON.parseObject(talk.getStringExtra("userJSON")).getInteger("id"));
        click(profile, R.id.invite_button);
        assertEquals(3, follow(profile, CreateInviteActivity.class).getIntent().getIntExtra("userId", 0));

        // add to a group, the head image full size, and her activities' detail screens
        shadowOf(profile).clickMenuItem(R.id.menu_add);
        assertEquals(3, follow(profile, AddUserToGroupActivity.class).getIntent().getIntExtra("userId", 0));
        click(profile, R.id.head_image_view);
        assertEquals("http://storage.example/seed/head3.png", follow(profile, ShowHeadImageActivity.class).getIntent().getStringExtra("url"));
        // Row 5 is an official activity and row 6 a personal one, opening GfhdActivity with 101
        // and GrhdActivity with 105.
        profile.listView.performItemClick(null, 5, 5);
        Intent official = started(profile, GfhdActivity.class);
        assertEquals(101, official.getIntExtra("activityId", 0));
        profile.listView.performItemClick(null, 6, 6);
        Intent personal = started(profile, GrhdActivity.class);
        assertEquals(105, personal.getIntExtra("activityId", 0));
        // an activity row reused for an official activity shows no publisher's head
        MentorUserInfoAdapter acts = new MentorUserInfoAdapter(profile);
        acts.setActivities(userThenNone(ACT).toArray(new JSONObject[0]));
        assertNull(picture(reuse(acts, profile.listView, 5, R.id.head_image_view), R.id.head_image_view));
    }

    /**
     * User 2's apps connect him with ten users who register today, over the backend's HTTP API: the day's
     * quota of new connections (10 in the seeded settings) is used up.
     */
    private void useUpConnectQuota() {
        for (int i = 0; i < 10; i++) {
            // Ten distinct phone numbers, ending in 0 to 9. Each one passes preRegister, then the
            // captcha check with the captcha the server last issued for it, then registerByPhone.
            String phone = "1390000000" + i;
            post(SERVICE + "preRegister", "user.account", phone);
            post(SERVICE + "checkCaptcha", "user.account", phone, "captcha", server.lastCaptcha(phone));
            JSONObject user = post(SERVICE + "registerByPhone", "user.account", phone, "user.lastname", "周", "user.name", "新" + i)
                    .getJSONObject("user");
            // Each new user is connected to user 2 directly, so the ten connections reach the
            // quota.
            post("http://api.example/api/connection/connect", "user_a", 2, "user_b", user.getIntValue("id"));
        }
    }

    @Test
    public void aRefusedConnectionShowsTheCodesMessage() {
        useUpConnectQuota();
        login(2);
        // Talk from row 3 needs one more connection. The refusal shows the server's message as a
        // toast, and no screen starts.
        MentorUserInfoActivity profile = profileFromMentorTab(3);
        click(profile, R.id.i_want_button);
        click(profile, R.id.talk_button);
        waitFor(() -> "今天交了太多朋友，明天再来吧".equals(toast()));
        assertNull(nextStarted(profile));
    }

    @Test
    public void aProfileThatFailsToLoadClosesItsWaitAndSaysSo() {
        login(2);
        server.down(true);
        start(MentorUserInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(), MentorUserInfoActivity.class).putExtra("userId", 3));
        // The failed load still ends the wait, and then the failure toast is read.
        loaded();
        assertEquals("网络连接失败，请稍后再试", toast());
    }

    @Test
    public void anUnverifiedViewerIsSentToRealNameAuthAndSeesNoAddToGroupOnHisOwnProfile() {
        login(4);
        MentorUserInfoActivity profile = profileFromMentorTab(2);
        click(profile, R.id.invite_button);
        // An unverified viewer gets a tip instead of the invite screen.
        assertEquals("既然来了,做个有身份的人", tipText());
        settle();
        assertNull(nextStarted(profile));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MentorUserInfoActivity.class).putExtra("userId", 4);
        MentorUserInfoActivity own = start(MentorUserInfoActivity.class, intent);
        waitFor(() -> !text(own, R.id.name_text_view).isEmpty());
        waitFor(() -> own.headImageView.getDrawable() != null); // no photo ("" head_key): the default head
        // On the viewer's own profile, the connect button is hidden and add to group is not
        // offered in the menu.
        assertEquals(View.GONE, own.iWantButton.getVisibility());
        assertFalse(shadowOf(own).getOptionsMenu().findItem(R.id.menu_add).isVisible());
    }
}
