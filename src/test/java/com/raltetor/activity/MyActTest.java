package com.raltetor.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.raltetor.AppCase;
import com.raltetor.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** J17: my activities (going and done) and my invites. */
public class MyActTest extends AppCase {

    private static Intent started(Activity from, Class<?> screen) {
        Intent intent = nextStarted(from);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static ListView page(MyActActivity screen, int position) {
        return (ListView) ((android.support.v4.app.FragmentStatePagerAdapter) screen.viewPager.getAdapter())
                .getItem(position).getView().findViewById(R.id.list);
    }

    @Test
    public void myActivitiesAndInvites() {
        login(2);
        boolean[] loaded = new boolean[1];
        MainActivity.loadConfig(RuntimeEnvironment.getApplication(), () -> loaded[0] = true);
        waitFor(() -> loaded[0]);
        UserActEntryActivity entry = start(UserActEntryActivity.class);
        entry.listView.performItemClick(null, 1, 1);
        MyActActivity acts = start(MyActActivity.class, started(entry, MyActActivity.class));
        waitFor(() -> page(acts, 0).getCount() == 1 && page(acts, 1).getCount() == 1);
        click(acts, R.id.option_2);
        assertEquals(1, acts.viewPager.getCurrentItem());
        page(acts, 1).performItemClick(null, 0, 0);
        assertEquals(105, started(acts, GrhdActivity.class).getIntExtra("activityId", 0));

        entry.listView.performItemClick(null, 0, 0);
        MyInviteActivity invites = start(MyInviteActivity.class, started(entry, MyInviteActivity.class));
        waitFor(() -> invites.listView.getCount() == 1);
        invites.listView.performItemClick(null, 0, 0);
        assertEquals(801, started(invites, InviteActivity.class).getIntExtra("inviteId", 0));
    }
}
