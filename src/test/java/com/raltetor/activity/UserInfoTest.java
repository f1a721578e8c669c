/*
 * Exercises the profile screen and the screens it opens, each test signed in as user 2. The first
 * test edits the company, then the head photo, then the tags, handing each result back to
 * UserInfoActivity and checking what it shows and saves. The second takes the server down and
 * checks that requests end their wait with an error rather than finishing. The last opens the
 * full-size head image from a profile page and closes it with a tap.
 */
package com.raltetor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltetor.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** My profile: edit fields and head photo, edit tags, the head image full size. */
public class UserInfoTest extends AccountCase {

    @Test
    public void editsShowOnReturn() throws Exception {
        login(2);
        UserInfoActivity info = start(UserInfoActivity.class);
        // The name appears once the profile has loaded, so the edit screen opens on real data.
        waitFor(() -> !text(info, R.id.name_text_view).isEmpty());

        shadowOf(info).clickMenuItem(R.id.menu_edit);
        EditUserInfoActivity edit = follow(info, EditUserInfoActivity.class);
        type(edit, R.id.company_edit_text, "新公司");
        click(edit, R.id.submit_btn);
        waitFor(edit::isFinishing);
        giveBack(edit, info);
        // The title line includes the company, so it reflects the edit once the result is handed
        // back.
        assertTrue(text(info, R.id.title_text_view).contains("新公司"));

        shadowOf(info).clickMenuItem(R.id.menu_edit);
        EditUserInfoActivity head = follow(info, EditUserInfoActivity.class);
        click(head, R.id.head_image_container);
        // pickImage answers the image request that the tap on the head area made.
        pickImage(head);
        waitFor(head::isFinishing);
        giveBack(head, info);
        // A head key under the upload path shows the picked photo was stored, and the company from
        // the first edit is still saved.
        assertTrue(savedUser().getString("head_key").startsWith("upload/head"));
        assertEquals("新公司", savedUser().getString("company"));

        click(info, R.id.edit_tag_btn);
        EditTagActivity tags = follow(info, EditTagActivity.class);
        ((ViewGroup) tags.findViewById(R.id.tag_container)).getChildAt(0).performClick();
        // Completes the tag edit after clicking the first tag in the container.
        shadowOf(tags).clickMenuItem(R.id.menu_complete);
        waitFor(tags::isFinishing);
        giveBack(tags, info);
        ViewGroup shown = (ViewGroup) info.findViewById(R.id.tag_container);
        // The tags shown come from the result handed back by the tag screen.
        assertEquals(2, shown.getChildCount());
        assertEquals("互联网", ((TextView) shown.getChildAt(0)).getText().toString());
    }

    @Test
    public void failuresCloseTheWaitAndSaySo() {
        login(2);
        // With the server down, every request in this test fails.
        server.down(true);
        start(UserInfoActivity.class);
        // The wait must close after the failure rather than hang, before the toast is read.
        loaded();
        assertEquals("网络连接失败，请稍后再试", toast());
        EditTagActivity tags = start(EditTagActivity.class);
        shadowOf(tags).clickMenuItem(R.id.menu_complete);
        loaded();
        // A failed tag save leaves the tag screen open.
        assertFalse(tags.isFinishing());
    }

    @Test
    public void ownHeadOpensFullSize() {
        login(2);
        loadConfig();
        // Opens user 2's profile page, which is the signed-in user's own.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MentorUserInfoActivity.class).putExtra("userId", 2);
        MentorUserInfoActivity profile = start(MentorUserInfoActivity.class, intent);
        waitFor(() -> !text(profile, R.id.name_text_view).isEmpty());
        click(profile, R.id.head_image_view);
        ShowHeadImageActivity full = follow(profile, ShowHeadImageActivity.class);
        // The full-size screen receives the head image url through its intent.
        assertEquals("http://storage.example/seed/head2.png", full.getIntent().getStringExtra("url"));
        click(full, R.id.head_image_view);
        assertTrue(full.isFinishing());
    }
}
