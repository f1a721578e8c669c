/*
 * Checks the real-name gate for user 4. The add tab first shows a tip instead of opening a screen.
 * RealNameAuthActivity accepts either an invite code or, after switch_view, a card photo with a
 * contact number. A valid code sets real_name_auth in the saved user and opens the gate; a photo
 * only goes in for review and leaves the flag false.
 */
package com.raltetor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.PopupWindow;

import com.raltetor.App;
import com.raltetor.R;

import org.junit.Test;

/** The real-name gate, authentication by invite code and by a card photo kept for review. */
public class RealNameAuthTest extends AccountCase {

    @Test
    public void gateStopsUntilInviteCodeAuthenticates() {
        login(4);
        MainActivity main = start(MainActivity.class);
        waitFor(() -> App.instance.getDataManager().activityTypes != null);
        click(main, R.id.tab_add);
        PopupWindow prompt = tip();
        assertTrue(prompt.isShowing());
        // While the tip shows, the add tab has started no screen.
        assertNull(nextStarted(main));

        prompt.getContentView().findViewById(R.id.button_1).performClick();
        RealNameAuthActivity auth = follow(main, RealNameAuthActivity.class);
        type(auth, R.id.code_edit_text, "NOPE00");
        click(auth, R.id.done_btn);
        // An unknown code gives 邀请码无效 and keeps the screen open for another try.
        waitFor(() -> "邀请码无效".equals(toast()));
        assertFalse(auth.isFinishing());
        type(auth, R.id.code_edit_text, "REAL2026");
        click(auth, R.id.done_btn);
        waitFor(auth::isFinishing);
        assertTrue(savedUser().getBooleanValue("real_name_auth")); // the gate stays open after a restart

        // Once authenticated, the add tab goes straight to CreateActMainActivity.
        click(main, R.id.tab_add);
        started(main, CreateActMainActivity.class);
    }

    @Test
    public void cardPhotoIsKeptForReview() throws Exception {
        login(4);
        loadConfig();
        UserInfoActivity info = start(UserInfoActivity.class);
        waitFor(() -> !text(info, R.id.name_text_view).isEmpty());
        click(info, R.id.auth_btn);
        RealNameAuthActivity auth = follow(info, RealNameAuthActivity.class);
        // switch_view changes to card mode. A picked image makes card_part visible, and a contact
        // number is required beside it.
        click(auth, R.id.switch_view);
        click(auth, R.id.choose_image_btn);
        pickImage(auth);
        assertEquals(View.VISIBLE, auth.findViewById(R.id.card_part).getVisibility());
        type(auth, R.id.contact_edit_text, "13800000003");
        click(auth, R.id.done_btn);
        waitFor(auth::isFinishing);
        assertEquals("提交成功,请等待认证审核", toast());

        giveBack(auth, info);
        // Back on UserInfoActivity, auth_text_view is shown while the in-memory user stays
        // unauthenticated.
        assertEquals(View.VISIBLE, info.findViewById(R.id.auth_text_view).getVisibility());
        assertFalse(App.instance.getDataManager().user.getBooleanValue("real_name_auth"));
    }
}
