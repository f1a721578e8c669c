/*
 * Shows one text row per JSON item, read under a key fixed at construction. It defaults to
 * "title", and subclasses may pass another key. The list is held by reference, and rows are
 * recycled; since each row holds one TextView, it is looked up on every getView.
 */
package com.raltetor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.raltetor.R;

import java.util.List;

/**
 * Plain text rows; each item shows its "title" (or the key a subclass names).
 */
public class SettingsListAdapter extends BaseAdapter {

    private Context context;
    private List<JSONObject> data;
    /**
     * The JSON key whose string value each row shows; it is fixed for the adapter's lifetime.
     */
    private String key;

    public SettingsListAdapter(Context context, List<JSONObject> data) {
        this(context, data, "title");
    }

    /**
     * Protected, so only subclasses can choose a key other than "title".
     */
    protected SettingsListAdapter(Context context, List<JSONObject> data, String key) {
        this.context = context;
        this.data = data;
        this.key = key;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.view_settings_list_item, null);
        }
        TextView titleTextView = (TextView) convertView.findViewById(R.id.title_text_view);
        // The value is read with getString, so a number stored under the key is shown as its
        // string form.
        titleTextView.setText(data.get(position).getString(key));
        return convertView;
    }
}
