/*
 * User search screen: a default list of hot tags plus users passed in by the launching screen, and
 * after a tag search a results list or an empty-result view. handleIntent fills users from the
 * "users" extra, and initUI binds the results adapter and the input listeners. initData fetches
 * the tags and then builds the default-list adapter over the shared tags and users lists. Searches
 * are sent as tag lookups, either from the keyboard or by picking a tag, and tapping any user row
 * opens MentorUserInfoActivity with that user's id.
 */
package com.raltetor.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hb.views.PinnedSectionListView;
import com.raltetor.R;
import com.raltetor.adapter.SearchUserListAdapter;
import com.raltetor.adapter.SearchUserResultListAdapter;
import com.raltetor.common.APIRequestListener;
import com.raltetor.common.BaseActivity;
import com.raltetor.service.SearchService;
import com.raltetor.util.EditTextUtil;

import java.util.ArrayList;
import java.util.List;

import me.xiaonian.android.ioc.ContentView;
import me.xiaonian.android.ioc.ViewInject;
import me.xiaonian.android.ioc.event.OnClick;
import me.xiaonian.android.ioc.event.OnItemClick;

@ContentView(R.layout.activity_search)
public class SearchActivity extends BaseActivity<SearchActivity> {

    @ViewInject(R.id.search_view)
    EditText searchView;

    @ViewInject(R.id.list)
    PinnedSectionListView listView;
    @ViewInject(R.id.result_list)
    ListView resultListView;

    @ViewInject(R.id.no_result_view)
    View noResultView;

    private SearchUserListAdapter searchListAdapter;
    private SearchUserResultListAdapter searchResultListAdapter;

    private SearchService searchService = new SearchService(this);

    private List<String> tags = new ArrayList<>();
    private List<JSONObject> users = new ArrayList<>();
    private List<JSONObject> resultUsers = new ArrayList<>();

    @Override
    protected void handleIntent(Intent intent) {

        //获取传入的用户
        JSONArray userList = JSONArray.parseArray(intent.getStringExtra("users"));
        // The "users" extra is a JSON array string; each element is appended to users, which the
        // default-list adapter later reads by reference.
        for (int i = 0; i < userList.size(); i++) {

            this.users.add(userList.getJSONObject(i));
        }
    }

    @Override
    protected void initUI() {

        // The result adapter shares resultUsers, so doSearch only needs to refill that list and
        // notify.
        searchResultListAdapter = new SearchUserResultListAdapter(this, this.resultUsers);
        resultListView.setAdapter(searchResultListAdapter);

        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The send action or an Enter key triggers a search with the raw, untrimmed text
                // and consumes the event.
                if (actionId == EditorInfo.IME_ACTION_SEND
                    || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {

                    String queryStr = searchView.getText().toString();
                    doSearch(queryStr);
                    return true;
                }

                return false;
            }
        });

        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String queryStr = s.toString();
                // An empty box puts the default list back and hides both the results list and the
                // no-result message.
                if (queryStr.length() == 0) {
                    listView.setVisibility(View.VISIBLE);
                    resultListView.setVisibility(View.GONE);
                    noResultView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void initData() {

        //获取热门标签
        searchService.getHotTags(new APIRequestListener() {
            @Override
            public void onResultData(JSONObject result, JSONObject resultData) {
                //tags保存查询到的热门标签列表
                JSONArray resultTags = resultData.getJSONArray("tags");
                for (int i = 0; i < resultTags.size(); i++) {
                    tags.add(resultTags.getString(i));
                }
                // Built only once tags arrive; users was already filled by handleIntent, so the
                // passed-in users and the tags appear together.
                searchListAdapter = new SearchUserListAdapter(self, tags, users);
                searchListAdapter.setOnTagSelectedListener(onTagSelectedListener);
                listView.setAdapter(searchListAdapter);
            }

            @Override
            public void onResultError(boolean result, JSONObject resultData, String errorCode) {

            }
        });

    }

    @OnItemClick(R.id.list)
    public void viewUser(AdapterView<?> parent, View view, int position, long id) {

        // A position with no user behind it yields null and the tap is ignored.
        JSONObject userJSON = (JSONObject) this.searchListAdapter.getItem(position);
        if (userJSON != null) {

            Intent intent = new Intent(this, MentorUserInfoActivity.class);
            intent.putExtra("userId", userJSON.getInteger("id"));
            startActivity(intent);
        }
    }

    @OnItemClick(R.id.result_list)
    public void viewResultUser(AdapterView<?> parent, View view, int position, long id) {

        // Result rows come from resultUsers through the result adapter and open the same screen
        // with the same "userId" extra as viewUser.
        JSONObject userJSON = (JSONObject) this.searchResultListAdapter.getItem(position);
        Intent intent = new Intent(this, MentorUserInfoActivity.class);
        intent.putExtra("userId", userJSON.getInteger("id"));
        startActivity(intent);
    }

    @OnClick(R.id.cancel_btn)
    public void cancel(View view) {
        // Cancel always closes the screen, whatever is typed in the box.
        this.finish();
    }

    private SearchUserListAdapter.OnTagSelectedListener onTagSelectedListener = new SearchUserListAdapter.OnTagSelectedListener() {
        @Override
        public void onTagSelected(String tag) {

            // The tag is shown in the box, with the cursor at its end, before the search runs.
            searchView.setText(tag);
            EditTextUtil.setCursorToEnd(searchView);

            doSearch(tag);
        }
    };

    private void doSearch(String tag) {

        // The text is sent as a tag as-is, without trimming, and no loading indicator is shown
        // while waiting.
        searchService.searchUserByTag(tag, new APIRequestListener() {
            @Override
            public void onResultData(JSONObject result, JSONObject resultData) {
                JSONArray queryUsers = resultData.getJSONArray("users");
                // A missing or empty "users" array shows the no-result view; earlier results
                // remain in resultUsers but stay hidden.
                if (queryUsers != null && queryUsers.size() > 0) {

                    // Clearing first makes each successful search replace the previous results.
                    resultUsers.clear();
                    for (int i = 0; i < queryUsers.size(); i++) {
                        resultUsers.add(queryUsers.getJSONObject(i));
                    }
                    searchResultListAdapter.notifyDataSetChanged();

                    listView.setVisibility(View.GONE);
                    resultListView.setVisibility(View.VISIBLE);
                    noResultView.setVisibility(View.GONE);
                } else {

                    listView.setVisibility(View.GONE);
                    resultListView.setVisibility(View.GONE);
                    noResultView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onResultError(boolean result, JSONObject resultData, String errorCode) {

            }
        });
    }
}
