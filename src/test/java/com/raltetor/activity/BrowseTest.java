/*
 * Drives the main screen with no account logged in. It first waits for the seek tab's list to fill
 * and checks the rows of type "grhd". It then fakes a pull-down while the server is down. After
 * that it taps each entry point in the seek tab, the home tab and the bottom tabs, and asksLogin
 * checks that each one starts RegisterActivity. The mentor tab is the exception: it only changes
 * page. Finally the test backs out of the register screen and the main screen stays open.
 */
package com.raltetor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.raltetor.R;
import com.raltetor.fragment.FakeHomeFragment;
import com.raltetor.fragment.FakeSeekFragment;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** Browsing without an account; every tap that needs one opens RegisterActivity, back returns. */
public class BrowseTest extends AccountCase {

    /**
     * Returns the register intent, so the end of the test can build RegisterActivity from the one
     * the notice tab started.
     */
    private static Intent asksLogin(FakeMainActivity fake) {
        Intent intent = started(fake, RegisterActivity.class);
        assertTrue(intent.getBooleanExtra("fromFake", false));
        return intent;
    }

    @Test
    public void browsingAsksToLogInAndBackReturns() {
        FakeMainActivity fake = start(FakeMainActivity.class);
        waitFor(() -> fragment(fake, FakeSeekFragment.class) != null);
        View seek = fragment(fake, FakeSeekFragment.class).getView();
        ListView list = ((PullToRefreshListView) seek.findViewById(R.id.list)).getRefreshableView();
        // getCount includes header and footer views, so data has arrived only when the count
        // exceeds both together.
        waitFor(() -> list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        // a personal activity's row shows its name as title
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            // Positions start after the headers, and each adapter item is a JSONObject.
            JSONObject item = (JSONObject) list.getItemAtPosition(i);
            // Rows of any other type are not checked.
            if ("grhd".equals(item.getString("type"))) {
                assertEquals(item.getJSONObject("object").getString("name"), text(list.getAdapter().getView(i, null, list), R.id.title_text_view));
            }
        }
        // a pull-down that fails ends its refreshing, its message shown
        PullToRefreshListView pull = seek.findViewById(R.id.list);
        server.down(true);
        // The finger goes down at y=10 and passes 60 and 80. The long move to 900 is what makes
        // the release start a refresh, as the assertion after the loop checks.
        float[] ys = {10, 60, 80, 900, 900};
        for (int i = 0; i < ys.length; i++) {
            // The first point is a press, the last a release, and the rest are moves, so five
            // points give DOWN, MOVE, MOVE, MOVE, UP.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i < ys.length - 1 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            pull.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 100, ys[i], 0));
        }
        assertTrue(pull.isRefreshing());
        waitFor(() -> !pull.isRefreshing());
        assertEquals("网络连接失败，请稍后再试", toast());
        // Puts the server back up for the taps that follow.
        server.down(false);

        // Taps the first data row, skipping the header views.
        clickRow(list, list.getHeaderViewsCount());
        asksLogin(fake);
        for (int id : new int[] {R.id.create_activity, R.id.search, R.id.pick_city}) {
            seek.findViewById(id).performClick();
            asksLogin(fake);
        }
        View home = fragment(fake, FakeHomeFragment.class).getView();
        for (int id : new int[] {R.id.search, R.id.pick_city}) {
            home.findViewById(id).performClick();
            asksLogin(fake);
        }
        ViewPager banner = home.findViewById(R.id.banner_pager);
        banner.setCurrentItem(3, false); // the banner's third picture (page 0 is a blank)
        pass(100);
        // The pager's children are not ordered by page, so the page on screen is the child whose
        // left edge equals the pager's scroll position.
        for (int i = 0; i < banner.getChildCount(); i++) {
            if (banner.getChildAt(i).getLeft() == banner.getScrollX()) banner.getChildAt(i).performClick();
        }
        asksLogin(fake);
        for (int id : new int[] {R.id.tab_add, R.id.tab_me}) {
            click(fake, id);
            asksLogin(fake);
        }
        click(fake, R.id.tab_notice);
        Intent login = asksLogin(fake);

        // The mentor tab needs no account: it shows page 1 of the main pager and starts nothing.
        click(fake, R.id.tab_mentor);
        assertEquals(1, ((ViewPager) fake.findViewById(R.id.main_view_pager)).getCurrentItem());
        assertEquals(null, nextStarted(fake));

        ActivityController<RegisterActivity> register = build(RegisterActivity.class, login).setup();
        register.get().onBackPressed();
        assertTrue(register.get().isFinishing());
        // The register screen is taken through the rest of its lifecycle, and the main screen
        // under it must not be finishing.
        register.pause().stop().destroy();
        assertFalse(fake.isFinishing());
    }
}
