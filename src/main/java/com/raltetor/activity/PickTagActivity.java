/*
 * Lets the user search a list of tag strings and returns the tapped one. The candidate tags come
 * from the intent's "tags" JSON array text when present, otherwise from globalData.defaultTags.
 * initData copies them into a full list and into a filtered list that backs the adapter. Each
 * change in the search box rebuilds the filtered list in place, and a tap returns the tag at that
 * position of the filtered list.
 */
package com.raltetor.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SearchView;

import com.alibaba.fastjson.JSONArray;
import com.raltetor.R;
import com.raltetor.common.BaseActivity;
import com.raltetor.util.StrKit;

import java.util.ArrayList;
import java.util.List;

import me.xiaonian.android.ioc.ContentView;
import me.xiaonian.android.ioc.ViewInject;
import me.xiaonian.android.ioc.event.OnClick;
import me.xiaonian.android.ioc.event.OnItemClick;

@ContentView(R.layout.activity_pick_tag)
public class PickTagActivity extends BaseActivity<PickTagActivity> {

    @ViewInject(R.id.search_view)
    SearchView searchView;

    @ViewInject(R.id.list)
    ListView listView;

    private ArrayAdapter<String> arrayAdapter;
    /**
     * Full tag set, filled by initData and afterwards only read by filterTags.
     */
    private List<String> allTags = new ArrayList<String>();
    /**
     * This same list object is given to the adapter, so it is only cleared and refilled, never
     * replaced.
     */
    private List<String> tags = new ArrayList<String>();
    /**
     * Evaluated while the instance is constructed, after the base class is initialised, so
     * globalData must already be set by then.
     */
    private JSONArray tagArray = globalData.defaultTags;

    @Override
    protected void handleIntent(Intent intent) {
        final String tagStr = intent.getStringExtra("tags");

        // A missing, empty or blank extra keeps the default tags.
        if (StrKit.notBlank(tagStr)) {
            tagArray = JSONArray.parseArray(tagStr);
        }
    }

    @Override
    protected void initUI() {
        arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, tags);
        listView.setAdapter(arrayAdapter);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                filterTags(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                filterTags(newText);
                return true;
            }
        });
    }

    @Override
    protected void initData() {

        // 初始化所有标签
        for (int index = 0; index < tagArray.size(); index++) {
            allTags.add(tagArray.getString(index));
            tags.add(tagArray.getString(index));
        }

        arrayAdapter.notifyDataSetChanged();
    }

    @OnItemClick(R.id.list)
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position indexes the filtered list, so after typing "ja" the first row is the first
        // matching tag, not allTags.get(0).
        final String tag = tags.get(position);

        Intent intent = new Intent();
        intent.putExtra("tag", tag);
        setResult(0, intent);
        finish();
    }

    @OnClick(R.id.cancel)
    public void cancel(View view) {
        finish();
    }

    private void filterTags(String keyword) {
        tags.clear();

        for (String tag : allTags) {
            // Case-insensitive substring match: keyword "Ja" keeps "java" and "ninja", and an
            // empty keyword matches every tag, restoring the full list.
            if (tag.toLowerCase().contains(keyword.toLowerCase())) {
                tags.add(tag);
            }
        }

        arrayAdapter.notifyDataSetChanged();
    }

}
