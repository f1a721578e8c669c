/*
 * Flattens a letter-indexed JSON object into one row list for a sectioned list with a fast-scroll
 * index. setData sorts the letters and lays each letter row before its entries. It also records
 * where each letter row sits, so the SectionIndexer methods can map between letters and rows. The
 * three collections are rebuilt together and must stay in step.
 */
package com.raltetor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.raltetor.R;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Indexed pick list. The data maps each index letter to an array of entries with "name", e.g.
 * {"B":[{"name":"北京"}],"C":[…]}. Rows are the letters in order, each followed by its entries:
 * view type 0 is a letter row (item: the letter), 1 an entry row (item: the entry JSONObject).
 */
public class PickCityListAdapter extends BaseAdapter implements SectionIndexer {

    private final static int TYPE_SECTION = 0;
    private final static int TYPE_ITEM = 1;

    private Context context;
    private List<Object> rows = new ArrayList<>();
    private String[] sections = new String[0];
    /**
     * Row index of each letter row, in the same order as sections.
     */
    private List<Integer> sectionPositions = new ArrayList<>();

    public PickCityListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Rebuilds the rows; call notifyDataSetChanged afterwards.
     */
    public void setData(JSONObject data) {
        rows.clear();
        sectionPositions.clear();
        // A TreeSet sorts the keys in natural String order, so the letters come out in order
        // whatever order the JSON keys have.
        TreeSet<String> letters = new TreeSet<>(data.keySet());
        for (String letter : letters) {
            // The position is taken before the letter row is added, so it points at the letter row
            // itself.
            sectionPositions.add(rows.size());
            rows.add(letter);
            JSONArray array = data.getJSONArray(letter);
            for (int i = 0; i < array.size(); i++) {
                rows.add(array.getJSONObject(i));
            }
        }
        // Built from the same sorted set, so sections[i] is the letter whose row is at
        // sectionPositions.get(i).
        sections = letters.toArray(new String[0]);
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Letters are stored as Strings and entries as JSONObjects, so the row's class decides its
        // view type.
        return rows.get(position) instanceof String ? TYPE_SECTION : TYPE_ITEM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        // With two view types, the list only passes back a recycled view of the same type, so the
        // casts and lookups below match the layout.
        if (getItemViewType(position) == TYPE_SECTION) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.view_pick_city_list_section_item, null);
            }
            textView = (TextView) convertView.findViewById(R.id.title_text_view);
            textView.setText((String) rows.get(position));
        } else {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.view_pick_city_list_item, null);
            }
            textView = (TextView) convertView.findViewById(R.id.name_text_view);
            textView.setText(((JSONObject) rows.get(position)).getString("name"));
        }
        return convertView;
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    @Override
    public int getPositionForSection(int section) {
        // The section must be in range; no bounds check is made here.
        return sectionPositions.get(section);
    }

    @Override
    public int getSectionForPosition(int position) {
        // A linear scan for the last letter row at or before the position. With positions [0, 3,
        // 5] and position 4: 3 ≤ 4 moves to section 1, then 5 > 4 stops, giving 1. With no
        // sections it returns 0.
        int section = 0;
        while (section + 1 < sectionPositions.size()
                && sectionPositions.get(section + 1) <= position) {
            section++;
        }
        return section;
    }
}
