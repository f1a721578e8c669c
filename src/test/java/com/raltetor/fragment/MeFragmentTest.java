/*
 * Logs in as user 2, opens the main screen's me tab and checks the header's counts and name once
 * they load. It then taps each list row and checks which screen it starts. Finally it follows the
 * profile intent through the edit screen and reports back to the main screen, so the header's name
 * must reflect the saved edit.
 */
package com.raltetor.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.raltetor.AppCase;
import com.raltetor.R;
import com.raltetor.activity.CreditAccountActivity;
import com.raltetor.activity.EditUserInfoActivity;
import com.raltetor.activity.MainActivity;
import com.raltetor.activity.SettingsActivity;
import com.raltetor.activity.UserActEntryActivity;
import com.raltetor.activity.UserInfoActivity;

import org.junit.Test;

/** The me tab shows the user and its counts; its rows open the user's screens. */
public class MeFragmentTest extends AppCase {

    @Test
    public void meTabShowsUserAndOpensItsScreens() {
        login(2);
        MainActivity main = start(MainActivity.class);
        waitFor(() -> fragment(main, MeFragment.class) != null);
        click(main, R.id.tab_me);
        View me = fragment(main, MeFragment.class).getView();
        // The counts arrive after the tab opens, so the test waits on the liveness count before
        // reading the others at once.
        waitFor(() -> text(me, R.id.liveness_text_view).equals("5"));
        assertEquals("1", text(me, R.id.wanttosee_count_text_view));
        assertEquals("张伟", text(me, R.id.name_text_view));

        ListView rows = me.findViewById(R.id.list);
        Class<?>[] screens = {UserInfoActivity.class, UserActEntryActivity.class, CreditAccountActivity.class,
                SettingsActivity.class};
        assertEquals(screens.length, rows.getCount());
        // The loop runs downward because peekNextStartedActivity shows the most recent start.
        // After the loop the newest intent is row 0's, the profile screen, which the next step
        // takes.
        for (int i = screens.length - 1; i >= 0; i--) {
            rows.performItemClick(null, i, 0);
            assertEquals(screens[i].getName(), shadowOf(main).peekNextStartedActivity().getComponent().getClassName());
        }

        // the name edited on the profile screen shows in the header on return
        Intent profile = nextStarted(main);
        UserInfoActivity info = start(UserInfoActivity.class, profile);
        waitFor(() -> text(info, R.id.name_text_view).equals("张伟"));
        shadowOf(info).clickMenuItem(R.id.menu_edit);
        Activity edit = start(EditUserInfoActivity.class, nextStarted(info));
        type(edit, R.id.lastname_edit_text, "赵");
        click(edit, R.id.submit_btn);
        waitFor(edit::isFinishing);
        // The result is cancelled with no data, so the changed name can't come from result extras.
        shadowOf(main).receiveResult(profile, Activity.RESULT_CANCELED, null);
        assertEquals("赵伟", text(me, R.id.name_text_view));
    }
}
