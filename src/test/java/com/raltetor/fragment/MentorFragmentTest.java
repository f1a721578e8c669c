/*
 * Tests the mentor tab as users 2 and 3 see it: its suggested-user rows that open profiles, and
 * the four header entries. It also covers the tag search with its hot tags, matches and no-match
 * state, and the colleague screen's tip for a user who has no company. Data loads from the backend
 * asynchronously, so each step waits on an adapter count or a visibility before asserting.
 */
package com.raltetor.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.raltetor.AppCase;
import com.raltetor.R;
import com.raltetor.activity.MainActivity;
import com.raltetor.activity.MentorUserInfoActivity;
import com.raltetor.activity.MyColleguesActivity;
import com.raltetor.activity.MyGroupsActivity;
import com.raltetor.activity.MySchoolmatesActivity;
import com.raltetor.activity.SearchActivity;
import com.raltetor.activity.ShareActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The mentor tab, its header entries and the user search by tag. */
public class MentorFragmentTest extends AppCase {

    /** The mentor tab of the main screen, as the user opens it. */
    private MentorFragment openTab(MainActivity main) {
        // The main screen adds its pages after it starts, so the test waits for the fragment
        // before tapping the tab.
        waitFor(() -> fragment(main, MentorFragment.class) != null);
        click(main, R.id.tab_mentor);
        MentorFragment tab = fragment(main, MentorFragment.class);
        // Row 0 is the header, so a count above 1 means the suggested users have arrived.
        waitFor(() -> tab.listView.getAdapter().getCount() > 1);
        return tab;
    }

    @Test
    public void mentorTabListsUsersOpensEntriesAndSearches() {
        login(2);
        MainActivity main = start(MainActivity.class);
        MentorFragment tab = openTab(main);
        // the header row, then the suggested users (the gossip account is not among them)
        ListView users = tab.listView;
        // The count is the header row plus four suggested users.
        assertEquals(5, users.getAdapter().getCount());
        // Position 1 is the first user row, and its item is the user's JSON object.
        assertEquals(2, (int) ((JSONObject) users.getAdapter().getItem(1)).getInteger("id"));

        // a user row opens that user's profile
        tapRow(users, 2);
        // Row 2 is the second user, whose id 3 is passed as the userId extra.
        assertEquals(3, follow(main, MentorUserInfoActivity.class).getIntent().getIntExtra("userId", 0));

        // colleagues (same company) and schoolmates (same school), each row opening a profile
        tab.groupListView.performItemClick(null, 0, 0);
        MyColleguesActivity colleagues = follow(main, MyColleguesActivity.class);
        // The colleague list fills after its request returns; exactly one user shares the company.
        waitFor(() -> list(colleagues, R.id.user_list).getAdapter().getCount() == 1);
        tapRow(list(colleagues, R.id.user_list), 0);
        assertEquals(4, nextStarted(colleagues).getIntExtra("userId", 0));
        // The group list is clicked with the same value as position and id, here 1.
        tab.groupListView.performItemClick(null, 1, 1);
        MySchoolmatesActivity schoolmates = follow(main, MySchoolmatesActivity.class);
        waitFor(() -> list(schoolmates, R.id.user_list).getAdapter().getCount() == 2);
        tapRow(list(schoolmates, R.id.user_list), 1);
        assertEquals(5, nextStarted(schoolmates).getIntExtra("userId", 0));

        // my groups
        tab.groupListView.performItemClick(null, 2, 2);
        follow(main, MyGroupsActivity.class);

        // invite a friend: the share screen sends the invitation text by SMS
        tab.groupListView.performItemClick(null, 3, 3);
        ShareActivity share = follow(main, ShareActivity.class);
        click(share, R.id.share_sms);
        String sms = nextStarted(share).getStringExtra("sms_body");
        // The SMS text is passed as the failure message, so a mismatch shows the whole body.
        assertTrue(sms, sms.startsWith("张伟邀请你加入门徒") && sms.contains("http://download.example/app"));

        // search: the hot tags and the suggested users; a tag finds the users who carry it
        click(main, R.id.action_bar_search_bar);
        SearchActivity search = follow(main, SearchActivity.class);
        ListView hot = list(search, R.id.list);
        waitFor(() -> hot.getAdapter() != null);
        // The sum is written as its two parts: hot-tag rows plus suggested-user rows.
        assertEquals(3 + 4, hot.getAdapter().getCount());
        // Row 1's view is built fresh from the adapter with no convertView, and its tag container
        // holds one TextView per tag.
        ViewGroup tags = (ViewGroup) hot.getAdapter().getView(1, null, hot).findViewById(R.id.tag_container);
        TextView tag = null;
        for (int i = 0; i < tags.getChildCount(); i++) {
            // If no tag matches, tag stays null and the click below throws, which fails the test.
            if ("互联网".equals(((TextView) tags.getChildAt(i)).getText().toString())) tag = (TextView) tags.getChildAt(i);
        }
        tag.performClick();
        ListView found = list(search, R.id.result_list);
        // The result list only turns visible once the search answer arrives.
        waitFor(() -> found.getVisibility() == View.VISIBLE);
        assertEquals(2, found.getAdapter().getCount());
        // Tapping a tag also puts the tag's text into the search field.
        assertEquals("互联网", text(search, R.id.search_view));
        tapRow(found, 1);
        // The second result is user 4.
        assertEquals(4, nextStarted(search).getIntExtra("userId", 0));
    }

    @Test
    public void searchWithoutMatchShowsNoResultAndClearingRestoresList() {
        login(2);
        // Starts the search screen directly with an empty JSON array as its users extra, not
        // through the mentor tab.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("users", "[]");
        SearchActivity search = start(SearchActivity.class, intent);
        EditText field = (EditText) search.findViewById(R.id.search_view);
        field.setText("潜水");
        // The keyboard's send action triggers the search.
        field.onEditorAction(EditorInfo.IME_ACTION_SEND);
        waitFor(() -> search.findViewById(R.id.no_result_view).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, search.findViewById(R.id.list).getVisibility());
        // The checks after clearing run without waiting, so the list and no-result views switch at
        // once on the text change.
        field.setText("");
        assertEquals(View.VISIBLE, search.findViewById(R.id.list).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.no_result_view).getVisibility());
    }

    @Test
    public void colleaguesRemindsAUserWithoutCompany() {
        login(3);
        MyColleguesActivity colleagues = start(MyColleguesActivity.class);
        // Focus is given by hand, and the tip is read right after it.
        colleagues.onWindowFocusChanged(true);
        assertEquals("您尚未填写你的公司，请先完善资料", tipText());
        // Lets the colleague request finish, so the empty list reflects the answer and not a list
        // still loading.
        settle();
        assertEquals(0, list(colleagues, R.id.user_list).getAdapter().getCount());
    }
}
