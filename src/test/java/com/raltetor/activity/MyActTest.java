/*
 * Walks user 2 through the "my activities" and "my invites" lists, both reached from
 * UserActEntryActivity. Row 1 opens MyActActivity, whose pager holds two list pages. Each page
 * must have loaded its single item before the tab and row clicks are checked. Row 0 opens
 * MyInviteActivity. Each row click is verified through the id extra on the Intent it starts.
 */
package com.raltetor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.ListView;

import com.raltetor.AppCase;
import com.raltetor.R;
import com.raltetor.adapter.ActListFragmentListAdapter;

import org.junit.Test;

/** My activities (going and done) and my invites. */
public class MyActTest extends AppCase {

    /**
     * Returns the R.id.list ListView inside the pager fragment at the given position. The
     * fragment's view must already exist, so this is called only after the screen has started.
     */
    private static ListView page(MyActActivity screen, int position) {
        return (ListView) ((android.support.v4.app.FragmentStatePagerAdapter) screen.viewPager.getAdapter())
                .getItem(position).getView().findViewById(R.id.list);
    }

    @Test
    public void myActivitiesAndInvites() {
        login(2);
        loadConfig();
        UserActEntryActivity entry = start(UserActEntryActivity.class);
        entry.listView.performItemClick(null, 1, 1);
        MyActActivity acts = follow(entry, MyActActivity.class);
        // The two pages load separately, so the wait covers both counts before the second tab is
        // pressed.
        waitFor(() -> page(acts, 0).getCount() == 1 && page(acts, 1).getCount() == 1);
        click(acts, R.id.option_2);
        assertEquals(1, acts.viewPager.getCurrentItem());
        page(acts, 1).performItemClick(null, 0, 0);
        // The second page's only row is activity 105, which arrives as the activityId extra of
        // GrhdActivity.
        assertEquals(105, started(acts, GrhdActivity.class).getIntExtra("activityId", 0));
        // a row reused for an official activity shows no publisher's head
        assertNull(picture(reuse(new ActListFragmentListAdapter(acts, userThenNone(ACT)), page(acts, 0), 0, R.id.head_image_view), R.id.head_image_view));

        // The same entry screen is reused here: its item 0 leads to invites, where item 1 led to
        // activities.
        entry.listView.performItemClick(null, 0, 0);
        MyInviteActivity invites = follow(entry, MyInviteActivity.class);
        waitFor(() -> invites.listView.getCount() == 1);
        invites.listView.performItemClick(null, 0, 0);
        assertEquals(801, started(invites, InviteActivity.class).getIntExtra("inviteId", 0));
    }
}
