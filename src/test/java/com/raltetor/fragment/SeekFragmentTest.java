/*
 * Tests SeekFragment hosted in a bare FragmentActivity. openSeek logs in, loads the config,
 * commits the fragment synchronously and waits for nine item rows. tapFirst finds the first row
 * whose item has a given type and taps it. Tests then check the extras of the started screen, a
 * city change, activity search with and without a match, the real-name check before creating, and
 * an article page and its share intent.
 */
package com.raltetor.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.raltetor.AppCase;
import com.raltetor.R;
import com.raltetor.activity.ArticleShareActivity;
import com.raltetor.activity.CreateActMainActivity;
import com.raltetor.activity.GfhdActivity;
import com.raltetor.activity.GossipCommentActivity;
import com.raltetor.activity.GrhdActivity;
import com.raltetor.activity.MainActivity;
import com.raltetor.activity.SearchActActivity;
import com.raltetor.activity.ShareActivity;
import com.raltetor.adapter.SearchActResultListAdapter;
import com.raltetor.adapter.SeekFragmentListAdapter;

import org.junit.Test;

import java.util.Arrays;

/**
 * The seek list and activity search, its articles. No screen of the app holds SeekFragment
 * (MainActivity's pages are home, mentor, notice and me), so a bare activity hosts it here, with the
 * app's config loaded as the main screen loads it.
 */
public class SeekFragmentTest extends AppCase {

    /**
     * Set by openSeek; the activity whose started intents each test inspects.
     */
    private FragmentActivity host;
    /**
     * The inner ListView, whose positions count its header and footer views.
     */
    private ListView list;

    private void openSeek(int userId) {
        login(userId);
        loadConfig();
        // setup runs the host through create, start and resume, so it can take a fragment.
        host = build(FragmentActivity.class, null).setup().get();
        SeekFragment seek = new SeekFragment();
        // commitNow makes the fragment's view exist on the next line; a plain commit would run
        // later.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, seek).commitNow();
        // The pull-to-refresh widget wraps the real ListView that holds rows, headers and footers.
        list = ((PullToRefreshListView) seek.getView().findViewById(R.id.list)).getRefreshableView();
        waitFor(() -> rows() == 9);
    }

    private int rows() {
        // Counts item rows only: for example, 11 entries with one header and one footer give 9.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Taps the first row of the given type ("gfhd", "grhd", "gossip", "article") and returns its object. */
    private JSONObject tapFirst(String type) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Items that aren't JSON objects are skipped. Positions come from the ListView's own
            // adapter, so they match what performItemClick expects.
            if (item instanceof JSONObject && type.equals(((JSONObject) item).getString("type"))) {
                list.performItemClick(null, i, 0);
                return ((JSONObject) item).getJSONObject("object");
            }
        }
        // Fails the test when the list has no row of that type.
        throw new AssertionError("no " + type);
    }

    private void tap(int id) {
        host.findViewById(id).performClick();
    }

    @Test
    public void seekListByCityAndSearch() {
        openSeek(2);
        // The three arrays are parallel: the row type, the screen it must start and the extra that
        // carries the item's id.
        String[] types = {"gfhd", "grhd", "gossip"};
        Class<?>[] screens = {GfhdActivity.class, GrhdActivity.class, GossipCommentActivity.class};
        String[] extras = {"activityId", "activityId", "gossipId"};
        for (int i = 0; i < types.length; i++) {
            int id = tapFirst(types[i]).getIntValue("id");
            Intent opened = started(host, screens[i]);
            assertEquals(id, opened.getIntExtra(extras[i], 0));
        }
        // an item of a type the list does not know gets an empty row, as ListView takes no null
        assertNotNull(new SeekFragmentListAdapter(host, Arrays.asList(JSONObject.parseObject("{type:'video'}"))).getView(0, null, list));

        // Another city: the stand-in has no activities in 上海, its gossip and articles stay.
        tap(R.id.pick_city_button);
        pickCity(host, "上海");
        // Waits for the list to reload for the new city.
        waitFor(() -> rows() == 4);
        assertEquals("上海", text(host, R.id.city_text_view));

        tap(R.id.search_image_button);
        SearchActActivity search = start(SearchActActivity.class, nextStarted(host));
        EditText word = search.findViewById(R.id.search_view);
        word.setText("沙龙");
        word.onEditorAction(EditorInfo.IME_ACTION_SEND);
        ListView results = search.findViewById(R.id.result_list);
        waitFor(() -> results.getVisibility() == View.VISIBLE);
        // Exactly one activity matches the keyword.
        assertEquals(1, results.getCount());
        results.performItemClick(null, 0, 0);
        Intent opened = started(search, GfhdActivity.class);
        // The matching result opens the activity with id 102.
        assertEquals(102, opened.getIntExtra("activityId", 0));
        // a result row reused for an official activity shows no publisher's head
        assertNull(picture(reuse(new SearchActResultListAdapter(search, userThenNone(ACT)), results, 0, R.id.head_image_view), R.id.head_image_view));

        tap(R.id.create_activity_button);
        started(host, CreateActMainActivity.class);
    }

    @Test
    public void searchWithoutMatchSaysSo() {
        openSeek(2);
        tap(R.id.search_image_button);
        SearchActActivity search = start(SearchActActivity.class, nextStarted(host));
        EditText word = search.findViewById(R.id.search_view);
        word.setText("潜水");
        word.onEditorAction(EditorInfo.IME_ACTION_SEND);
        waitFor(() -> search.findViewById(R.id.no_result_view).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, search.findViewById(R.id.result_list).getVisibility());
    }

    @Test
    public void createNeedsRealName() {
        openSeek(4);
        tap(R.id.create_activity_button);
        // User 4 gets no create screen started.
        assertNull(nextStarted(host));
        // A popup window shows instead.
        assertNotNull(shadowOf(host.getApplication()).getLatestPopupWindow());
    }

    @Test
    public void articleOpensWithItsTitleAndShares() {
        openSeek(2);
        JSONObject article = tapFirst("article");
        ArticleShareActivity page = start(ArticleShareActivity.class, nextStarted(host));
        // The page's action bar title comes from the article's title.
        assertEquals(article.getString("title"), page.getSupportActionBar().getTitle());
        // The WebView loads the article's url.
        assertEquals(article.getString("url"), shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        shadowOf(page).clickMenuItem(R.id.menu_share);
        Intent share = started(page, ShareActivity.class);
        assertEquals(article.getString("url"), share.getStringExtra("url"));
        assertEquals(article.getString("title"), share.getStringExtra("title"));
        // The article's image travels as the shareImage extra.
        assertEquals(article.getString("image"), share.getStringExtra("shareImage"));
    }
}
