/*
 * Checks the share screen from two entry points: an activity page's share menu, and a row of the
 * mentor tab's group list. The first traces the url and title extras built for activity 103 into
 * ShareActivity, and checks that sharing to a platform ends the screen with RESULT_OK. The second
 * checks that the SMS text reaches an ACTION_SENDTO intent unchanged.
 */
package com.raltetor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.raltetor.App;
import com.raltetor.AppCase;
import com.raltetor.R;
import com.raltetor.fragment.MentorFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Share a page to a platform (share SDK stand-in) or a text by SMS. */
public class ShareTest extends AppCase {

    @Test
    public void shareAnActivityPage() {
        login(3);
        // The config is loaded before the page opens; the expected url below ends with the
        // activity id 103 passed in the intent.
        loadConfig();
        GrhdActivity grhd = start(GrhdActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GrhdActivity.class).putExtra("activityId", 103));
        // A non-empty title means the activity's details have arrived, and the title extra checked
        // below is that activity's title.
        waitFor(() -> text(grhd, R.id.title_text_view).length() > 0);
        shadowOf(grhd).clickMenuItem(R.id.menu_share);
        Intent intent = started(grhd, ShareActivity.class);
        assertEquals("http://app.example:9999/personal/103", intent.getStringExtra("url"));
        assertEquals("一对一简历指导", intent.getStringExtra("title"));

        // started only records the intent, so the same intent is replayed into a fresh
        // ShareActivity to run the share.
        ShareActivity share = start(ShareActivity.class, intent);
        click(share, R.id.share_weixin_circle);
        assertEquals("分享成功", toast());
        assertTrue(share.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
    }

    @Test
    public void inviteAFriendBySms() {
        login(2);
        MainActivity main = start(MainActivity.class);
        // Waits until the activity types and the mentor fragment both exist before the tab is
        // clicked.
        waitFor(() -> App.instance.getDataManager().activityTypes != null && fragment(main, MentorFragment.class) != null);
        click(main, R.id.tab_mentor);
        ((ListView) main.findViewById(R.id.group_list)).performItemClick(null, 3, 3);
        Intent intent = started(main, ShareActivity.class);
        String text = intent.getStringExtra("smsContent");
        // Only the start of the text is checked here; what matters below is that the same text
        // reaches the SMS intent.
        assertTrue(text.startsWith("张"));

        ShareActivity share = start(ShareActivity.class, intent);
        click(share, R.id.share_sms);
        Intent sms = nextStarted(share);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The smsto: uri carries no number, so the recipient is left for the user to choose in the
        // SMS app.
        assertEquals("smsto:", sms.getDataString());
        assertEquals(text, sms.getStringExtra("sms_body"));
    }
}
