/*
 * Screen for searching activities: before any query it shows hot tags together with activities the
 * current user is interested in, and after a search it switches to a results list or an
 * empty-result view. Two separate requests fill the shared tags and acts lists. The default-list
 * adapter is built only when the tags arrive and reads both lists by reference. A search starts
 * from the keyboard's send or Enter key or by picking a tag, and clearing the box brings the
 * default list back. Tapping a row opens one of two detail screens, chosen by the activity's user
 * field.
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
import com.raltetor.adapter.SearchActListAdapter;
import com.raltetor.adapter.SearchActResultListAdapter;
import com.raltetor.common.APIRequestListener;
import com.raltetor.common.BaseActivity;
import com.raltetor.common.ui.LoadingDialog;
import com.raltetor.service.ActivityService;
import com.raltetor.service.SearchService;
import com.raltetor.util.EditTextUtil;
import com.raltetor.util.StrKit;

import java.util.ArrayList;
import java.util.List;

import me.xiaonian.android.ioc.ContentView;
import me.xiaonian.android.ioc.ViewInject;
import me.xiaonian.android.ioc.event.OnClick;
import me.xiaonian.android.ioc.event.OnItemClick;

@ContentView(R.layout.activity_search)
public class SearchActActivity extends BaseActivity<SearchActActivity> {

    @ViewInject(R.id.search_view)
    EditText searchView;

    @ViewInject(R.id.list)
    PinnedSectionListView listView;
    @ViewInject(R.id.result_list)
    ListView resultListView;

    @ViewInject(R.id.no_result_view)
    View noResultView;

    /**
     * Default-list adapter; it stays null until the hot-tag request succeeds, so code that may run
     * before then must check it.
     */
    private SearchActListAdapter searchListAdapter;
    private SearchActResultListAdapter searchResultListAdapter;

    private SearchService searchService = new SearchService(this);
    private ActivityService activityService = new ActivityService(this);

    /**
     * tags and acts are handed to the default-list adapter by reference, so appending to them and
     * calling notifyDataSetChanged refreshes it; resultActs is shared the same way with the result
     * adapter.
     */
    private List<String> tags = new ArrayList<>();
    private List<JSONObject> acts = new ArrayList<>();
    private List<JSONObject> resultActs = new ArrayList<>();

    private LoadingDialog loadingDialog;

    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    protected void initUI() {

        searchResultListAdapter = new SearchActResultListAdapter(this, resultActs);
        resultListView.setAdapter(searchResultListAdapter);

        // Both the IME send action and a hardware Enter key run a search with the current text;
        // returning true consumes the event so the editor does no default handling of it.
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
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
                // Only a completely empty box resets the view: the default list reappears and the
                // other two views are hidden, while old results stay in resultActs until the next
                // successful search.
                if (queryStr.length() == 0) {
                    listView.setVisibility(View.VISIBLE);
                    resultListView.setVisibility(View.GONE);
                    noResultView.setVisibility(View.GONE);
                }
            }
        });

        loadingDialog = new LoadingDialog(this);
    }

    @Override
    protected void initData() {
        //获取热门标签
        searchService.getHotTags(new APIRequestListener() {
            @Override
            public void onResultData(JSONObject result, JSONObject resultData) {
                //tags保存热门标签
                JSONArray resultTags = resultData.getJSONArray("tags");
                for (int i = 0; i < resultTags.size(); i++) {
                    tags.add(resultTags.getString(i));
                }
                // The adapter is created here because it needs the tags; acts is passed by
                // reference, so activities that came in earlier appear at once and later ones
                // appear after notifyDataSetChanged.
                searchListAdapter = new SearchActListAdapter(self, tags, acts);
                searchListAdapter.setOnTagSelectedListener(onTagSelectedListener);
                listView.setAdapter(searchListAdapter);
            }

            @Override
            public void onResultError(boolean result, JSONObject resultData, String errorCode) {

            }
        });
        //获取感兴趣吧活动
        activityService.getIntrestedActivities(globalData.user.getInteger("id"), new APIRequestListener() {
            @Override
            public void onResultData(JSONObject result, JSONObject resultData) {
                // Activities are appended to acts even if the tag response has not come yet, so
                // nothing is lost whichever request answers first.
                JSONArray resultActs = resultData.getJSONArray("activities");
                for (int i = 0; i < resultActs.size(); i++) {
                    acts.add(resultActs.getJSONObject(i));
                }
                // the adapter only exists once the hot tags have arrived; it picks up acts when created
                if (searchListAdapter != null) {
                    searchListAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onResultError(boolean result, JSONObject resultData, String errorCode) {

            }
        });


    }

    @OnItemClick(R.id.list)
    public void viewAct(AdapterView<?> parent, View view, int position, long id) {

        // A position that yields no activity gives null, and such taps are ignored.
        JSONObject actJSON = (JSONObject)this.searchListAdapter.getItem(position);
        if (actJSON != null) {

            Intent intent;
            // A positive "user" value opens GrhdActivity and zero or below opens GfhdActivity; for
            // example user 12 goes to GrhdActivity and user 0 to GfhdActivity, both with the id as
            // the "activityId" extra.
            if (actJSON.getInteger("user") > 0) {

                intent = new Intent(this, GrhdActivity.class);
                intent.putExtra("activityId", actJSON.getInteger("id"));
            } else {

                intent = new Intent(this, GfhdActivity.class);
                intent.putExtra("activityId", actJSON.getInteger("id"));
            }
            startActivity(intent);
        }
    }


    @OnItemClick(R.id.result_list)
    public void viewResultAct(AdapterView<?> parent, View view, int position, long id) {

        // Result rows come from resultActs through the result adapter and use the same user-field
        // rule as viewAct to pick the detail screen.
        JSONObject actJSON = (JSONObject)this.searchResultListAdapter.getItem(position);
        Intent intent;
        if (actJSON.getInteger("user") > 0) {

            intent = new Intent(this, GrhdActivity.class);
            intent.putExtra("activityId", actJSON.getInteger("id"));
        } else {

            intent = new Intent(this, GfhdActivity.class);
            intent.putExtra("activityId", actJSON.getInteger("id"));
        }
        startActivity(intent);
    }

    @OnClick(R.id.cancel_btn)
    public void cancel(View view) {

        String queryStr = searchView.getText().toString();
        // The cancel button does two jobs: when StrKit.isBlank reports the query blank it closes
        // the screen, otherwise it only clears the box.
        if (StrKit.isBlank(queryStr)) {
            finish();
        } else {

            // Emptying the text fires the watcher set in initUI, which restores the default list.
            searchView.setText("");
        }
    }

    private SearchActListAdapter.OnTagSelectedListener onTagSelectedListener = new SearchActListAdapter.OnTagSelectedListener() {
        @Override
        public void onTagSelected(String tag) {

            // The tag is placed in the box before searching, with the cursor at its end so further
            // typing appends to it.
            searchView.setText(tag);
            EditTextUtil.setCursorToEnd(searchView);
            doSearch(tag);
        }
    };

    private void doSearch(String queryStr) {

        // Surrounding whitespace is dropped before sending, so "  run " is sent as "run"; an empty
        // string is still sent.
        queryStr = queryStr.trim();
        searchService.searchActivity(queryStr, new APIRequestListener() {
            @Override
            public void onResultData(JSONObject result, JSONObject resultData) {
                JSONArray queryActs = resultData.getJSONArray("activities");
                // A missing or empty "activities" array shows the no-result view and leaves
                // resultActs as it was, hidden.
                if (queryActs != null && queryActs.size() > 0) {

                    // Clearing first makes each successful search replace the previous results
                    // rather than add to them.
                    resultActs.clear();
                    for (int i = 0; i < queryActs.size(); i++) {
                        resultActs.add(queryActs.getJSONObject(i));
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
            public void onRequestDone() {
                // Closes the dialog opened at the end of doSearch; this is the only place it is
                // closed.
                loadingDialog.done();
            }
        });

        // The dialog is shown after the request is issued and stays up until onRequestDone runs.
        loadingDialog.loading("搜索中...");
    }
}
