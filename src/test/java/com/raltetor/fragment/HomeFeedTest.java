/*
 * Drives the signed-in home tab: a four-page ViewPager of activity, Q&A, gossip and course lists
 * under a drawn tab bar, with a banner that turns by itself. openHome signs in as user 2, builds
 * main through a controller kept in a field, and waits for the first page to have rows. The other
 * helpers pick pages by their index into TYPES, send raw touches to the tab bar, and draw the
 * screen so scrolls advance. The tests cover opening each page's first item, reused rows, removing
 * a page, the banner timer ending, the load-more footer, pull-down refresh, a swipe that must not
 * switch tabs, and the banner's article.
 */
package com.raltetor.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.raltetor.AppCase;
import com.raltetor.R;
import com.raltetor.activity.CourseCaseActivity;
import com.raltetor.activity.FinancialActivity;
import com.raltetor.activity.MainActivity;
import com.raltetor.activity.PartyActivity;
import com.raltetor.activity.QuestionAndAnswers;
import com.raltetor.activity.SearchActActivity;
import com.raltetor.activity.WebViewActivity;
import com.raltetor.adapter.HomeChildFragmentListAdapter;
import com.raltetor.adapter.HomeFragmentListAdapter;
import com.raltetor.adapter.ViewPagerAdapter;
import com.raltetor.common.APIRequestListener;
import com.raltetor.service.ActivityService;
import com.raltetor.view.BaseViewHolder;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The logged-in home feed and its banner articles. */
public class HomeFeedTest extends AppCase {

    /**
     * Page types in tab order; an index here is the tab index used by page and tapTabs.
     */
    private static final String[] TYPES = {"activity", "qa", "gossip", "courses"};

    /**
     * Kept so a test can take the screen through pause, stop and destroy.
     */
    private ActivityController<MainActivity> screen;
    private MainActivity main;
    /**
     * Set inside openHome's wait condition as a side effect of the check.
     */
    private HomeFragment home;

    private void openHome() {
        login(2);
        // setup and visible give the views real sizes, which tapTabs divides and the draw helpers
        // fill.
        main = (screen = build(MainActivity.class, null).setup().visible()).get();
        waitFor(() -> (home = fragment(main, HomeFragment.class)) != null);
        pass(300);
        waitFor(() -> rows(page(0)) > 0);
    }

    private HomeChildFragment page(int i) {
        return homePage(main, TYPES[i]);
    }

    private static int rows(HomeChildFragment page) {
        return page.getAdapter().getItemCount();
    }

    private static JSONObject row(HomeChildFragment page, int i) {
        // Each data item wraps the record that is shown under its "object" key.
        return ((HomeChildFragmentListAdapter) page.getAdapter()).getData().get(i).getJSONObject("object");
    }

    private View view(int id) {
        return home.getView().findViewById(id);
    }

    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** A finger on the tab bar over tab `tab` of four, moved by `dx` before it lifts. */
    private void tapTabs(int tab, float dx) throws InterruptedException {
        View tabs = view(R.id.tabs);
        // x is the centre of the given tab among four; with a 400-pixel bar, tab 2 gives 400 × 2.5
        // / 4 = 250, and y is the bar's middle.
        float x = tabs.getWidth() * (tab + 0.5f) / 4, y = tabs.getHeight() / 2f;
        touch(tabs, MotionEvent.ACTION_DOWN, x, y);
        if (dx != 0) {
            // touch stamps each event with the current uptime, so the sleep gives the move a later
            // time than the down.
            Thread.sleep(30);
            touch(tabs, MotionEvent.ACTION_MOVE, x + dx, y);
        }
        touch(tabs, MotionEvent.ACTION_UP, x + dx, y);
        // Eight 100 ms frames give a tab change's scroll time to finish before the caller checks
        // the page.
        for (int i = 0; i < 8; i++) frame(home.getView());
    }

    /** Time passes and the screen is drawn, as on a phone, so that scrolls run to their end. */
    private static void frame(View screen) {
        pass(100);
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** The titles the tab bar draws, each with its colour when it is white (the current page's). */
    private static List<String> drawnTitles(View v) {
        List<String> titles = new ArrayList<>();
        // A Canvas subclass records drawText calls; only text whose origin lies inside the view
        // counts, so titles scrolled off the bar are left out.
        v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                if (x >= 0 && x < v.getWidth() && y > 0 && y <= v.getHeight()) {
                    // A star marks the white title, which belongs to the current page.
                    titles.add(paint.getColor() == Color.WHITE ? text + "*" : text);
                }
            }
        });
        return titles;
    }

    /** The list's footer line (load more / nothing more). */
    private static TextView footer(HomeChildFragment page) {
        ViewGroup layout = page.xRefreshLayout;
        // The footer is the last child of the refresh layout.
        return (TextView) layout.getChildAt(layout.getChildCount() - 1);
    }

    @Test
    public void homeFeedListsItsPagesAndOpensEachItem() throws Exception {
        openHome();
        // The tab bar draws its titles inside it, the current page's in white.
        assertEquals(Arrays.asList("活动*", "问答", "八卦", "课程"), drawnTitles(view(R.id.tabs)));
        // The activity page first loads five rows.
        assertEquals(5, rows(page(0)));

        Class<?>[] screens = {PartyActivity.class, QuestionAndAnswers.class, FinancialActivity.class, CourseCaseActivity.class};
        // Parallel to screens: the extra in which each page's detail screen receives the item id.
        String[] extras = {"activityId", "qaid", "gossipId", "activityId"};
        for (int i = 0; i < 4; i++) {
            tapTabs(i, 0);
            assertEquals(i, ((ViewPager) view(R.id.viewpager)).getCurrentItem());
            HomeChildFragment page = page(i);
            waitFor(() -> rows(page) > 0);
            pass(100);
            // Clicking the first visible row must start that page's detail screen with the first
            // item's id.
            page.recyclerView.getChildAt(0).performClick();
            Intent opened = started(main, screens[i]);
            assertEquals((int) row(page, 0).getInteger("id"), opened.getIntExtra(extras[i], 0));
        }
        // After the loop the last tab, courses, is the current one.
        assertEquals(Arrays.asList("活动", "问答", "八卦", "课程*"), drawnTitles(view(R.id.tabs)));

        // Another city reloads the activity page for that city (the stand-in has none in 上海).
        tapTabs(0, 0);
        view(R.id.pick_city).performClick();
        pickCity(main, "上海");
        waitFor(() -> rows(page(0)) == 0);
        // The city label follows the city that was picked.
        assertEquals("上海", text(home.getView(), R.id.city_text_view));

        view(R.id.search).performClick();
        started(main, SearchActActivity.class);
    }

    /** A row that showed a user's item, reused for an item with no user, content or done flag, keeps none of them. */
    private static void assertNothingLeft(View row, String type) {
        for (int id : new int[] {R.id.tv_status, R.id.info_text_view, R.id.tv_name, R.id.tv_company}) {
            // The type is the failure message, so a failure names the adapter that kept text.
            if (row.findViewById(id) != null) assertEquals(type, "", text(row, id));
        }
        if (row.findViewById(R.id.img_portrait) != null) assertNull(picture(row, R.id.img_portrait));
    }

    private static long timers() {
        // Counts live threads whose names start with "Timer-", the default naming of
        // java.util.Timer threads.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    @Test
    public void reusedRowsRemovedPagesAndTheBannerTimerLeaveNothing() {
        openHome();
        List<JSONObject> items = userThenNone("{object:{name:'a',time:'2020-01-01 10:00:00',create_time:'2020-01-01 10:00:00',number:5,apply_count:1@}}");
        ViewGroup parent = page(0).recyclerView;
        for (String type : TYPES) {
            // Q&A and course rows show an author portrait.
            boolean author = type.equals("qa") || type.equals("courses");
            HomeFragmentListAdapter list = new HomeFragmentListAdapter(main, type, items);
            // Other types build row 1 into the view made for row 0, the way a ListView recycles
            // rows.
            assertNothingLeft(author ? reuse(list, parent, 0, R.id.img_portrait) : list.getView(1, list.getView(0, null, parent), parent), type);
            HomeChildFragmentListAdapter child = new HomeChildFragmentListAdapter(main, type, items, null);
            BaseViewHolder row = child.onCreateViewHolder(parent, child.getItemViewType(0));
            // The same holder is bound to item 0 and then to item 1, as a RecyclerView reuses
            // holders.
            child.onBindViewHolder(row, 0);
            // Waits for the portrait to load first, so that after the rebind a leftover picture
            // would be real and not merely not yet loaded.
            if (author) waitFor(() -> picture(row.itemView, R.id.img_portrait) != null);
            child.onBindViewHolder(row, 1);
            assertNothingLeft(row.itemView, type);
        }

        // a page removed from the tabs leaves the screen
        HomeChildFragment first = page(0);
        ViewPager pager = (ViewPager) view(R.id.viewpager);
        ((ViewPagerAdapter) pager.getAdapter()).removeFragment(first);
        // Notifying the change is what makes the pager drop the removed fragment.
        pager.getAdapter().notifyDataSetChanged();
        assertFalse(first.isAdded());

        // the banner's timer thread ends with the screen
        long timers = timers();
        screen.pause().stop().destroy();
        // Ending the screen must end the banner's timer thread, bringing the count below what it
        // was before.
        waitFor(() -> timers() < timers);
    }

    @Test
    public void loadMoreStopsAtTheLastPage() {
        openHome();
        HomeChildFragment page = page(0);
        pass(100);
        // The toast count is taken now to prove later that exactly one more toast was shown.
        int toasts = ShadowToast.shownToastCount();
        // Scrolling far past the end asks for the next page.
        page.recyclerView.scrollBy(0, 100000);
        waitFor(() -> "没有更多了".equals(footer(page).getText().toString()));
        assertEquals("没有更多信息了", toast());
        assertEquals(View.VISIBLE, footer(page).getVisibility());
        // Five rows remain, so the last request added nothing.
        assertEquals(5, rows(page));
        // Over: scrolling to the end again asks nothing more.
        page.recyclerView.scrollBy(0, -100000);
        page.recyclerView.scrollBy(0, 100000);
        settle();
        // Only the first end-of-list toast was shown, so the second scroll to the end asked
        // nothing.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    @Test
    public void pullingDownShowsNewItemsFirst() throws Exception {
        openHome();
        tapTabs(2, 0);
        HomeChildFragment page = page(2);
        // The gossip page starts with two items.
        waitFor(() -> rows(page) == 2);
        boolean[] posted = new boolean[1];
        // Adds a gossip through the service, so the server holds an item newer than the page
        // shows.
        new ActivityService(RuntimeEnvironment.getApplication()).addGossip("新八卦", "刚刚发生的事", 3, new APIRequestListener() {
            @Override
            public void onResultData(JSONObject json, JSONObject data) {
                posted[0] = true;
            }
        });
        waitFor(() -> posted[0]);

        View layout = page.xRefreshLayout;
        float density = layout.getResources().getDisplayMetrics().density;
        touch(layout, MotionEvent.ACTION_DOWN, 100, 10);
        touch(layout, MotionEvent.ACTION_MOVE, 100, 60);
        // The drag is 150 dp beyond the first move, scaled by the screen density so it covers the
        // same distance on any display.
        touch(layout, MotionEvent.ACTION_MOVE, 100, 60 + 150 * density);
        touch(layout, MotionEvent.ACTION_UP, 100, 60 + 150 * density);
        waitFor(() -> rows(page) == 3);
        // The new gossip is listed first.
        assertEquals("新八卦", row(page, 0).getString("name"));
    }

    @Test
    public void swipeOnTheTabBarIsNoTap() throws Exception {
        openHome();
        // A down over tab 2 that moves 120 pixels before lifting counts as a swipe, so the first
        // page stays current.
        tapTabs(2, 120);
        assertEquals(0, ((ViewPager) view(R.id.viewpager)).getCurrentItem());
        tapTabs(3, 0);
        // A still tap on tab 3 does switch the page.
        assertEquals(3, ((ViewPager) view(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void bannerTurnsAndOpensItsArticle() {
        openHome();
        ViewPager banner = home.getView().findViewById(R.id.banner_pager);
        int first = banner.getCurrentItem();
        // The banner turns by itself every 6 s; its first page is an article.
        waitFor(() -> {
            // Each check draws a frame so time passes, until the banner turns on its own.
            frame(home.getView());
            return banner.getCurrentItem() != first;
        });
        banner.setCurrentItem(1);
        for (int i = 0; i < banner.getChildCount(); i++) {
            // The child laid out one pager width to the right holds page 1, now current, and is
            // the one clicked.
            if (banner.getChildAt(i).getLeft() == banner.getWidth()) banner.getChildAt(i).performClick();
        }
        WebViewActivity web = follow(main, WebViewActivity.class);
        WebView view = web.findViewById(R.id.web_view);
        // The web screen loads the article's url.
        assertTrue(shadowOf(view).getLastLoadedUrl().startsWith("http://mp.weixin.qq.com/s?"));
    }
}
