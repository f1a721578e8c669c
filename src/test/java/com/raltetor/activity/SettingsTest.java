/*
 * Drives the settings flow end to end, each test signing in as user 2 and then checking what the
 * app stores, shows or starts. quitLogsOut reaches settings from the Me tab and checks that its
 * single row opens feedback. It then quits, and checks that the saved user, the in-memory user and
 * the message data are cleared and that IM polling for user 2 stops. The other two tests run
 * FeedbackActivity in its plain mode and in the mode chosen by the "jubao" extra.
 */
package com.raltetor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.raltetor.App;
import com.raltetor.R;
import com.raltetor.fragment.MeFragment;
import com.raltetor.message.MessageCenter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Settings and log out, feedback and report. */
public class SettingsTest extends AccountCase {

    @Test
    public void quitLogsOut() {
        login(2);
        MainActivity main = start(MainActivity.class);
        // Waits for IM polling to run as well as for the fragment, so the final check that polling
        // stopped proves the quit ended it rather than that it never began.
        waitFor(() -> fragment(main, MeFragment.class) != null && imPolling("2"));
        // Index 3 is the fourth row of the Me list, the one that leads to settings here.
        clickRow((ListView) fragment(main, MeFragment.class).getView().findViewById(R.id.list), 3);
        SettingsActivity settings = follow(main, SettingsActivity.class);
        ListView rows = (ListView) settings.findViewById(R.id.list);
        assertEquals(1, rows.getCount());
        clickRow(rows, 0);
        // Feedback is only checked as started and is not run, so settings stays the screen whose
        // quit button is clicked next.
        started(settings, FeedbackActivity.class);

        click(settings, R.id.quit_btn);
        giveBack(settings, main);
        assertNull(App.instance.getSharedPreferences("user"));
        assertNull(App.instance.getDataManager().user);
        assertTrue(MessageCenter.getInstance().getMessageData().isEmpty());
        started(main, RegisterActivity.class);
        // Main ends itself once the register screen is started, so the logged-out main screen is
        // not left behind.
        assertTrue(main.isFinishing());
        waitFor(() -> !imPolling("2"));
    }

    @Test
    public void feedbackIsSent() {
        login(2);
        FeedbackActivity feedback = start(FeedbackActivity.class);
        type(feedback, R.id.content_edit_text, "希望增加夜间模式");
        click(feedback, R.id.submit_button);
        waitFor(feedback::isFinishing);
        assertEquals("提交成功，感谢您的宝贵意见", toast());
    }

    @Test
    public void reportRefusesEmptyText() {
        login(2);
        // The "jubao" extra switches the screen to report mode, which changes its title and
        // rejects empty text; this test never reads the extra's value.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class).putExtra("jubao", 4544);
        FeedbackActivity report = start(FeedbackActivity.class, intent);
        assertEquals("举报", report.getSupportActionBar().getTitle());
        click(report, R.id.submit_button);
        assertEquals("举报意见不能为空", toast());
        // The empty report is refused and the screen stays open, whereas a valid feedback submit
        // finishes it.
        assertFalse(report.isFinishing());
    }
}
