/*
 * Shows fixed menu rows, each built from a map with an icon resource id and a title, and can mark
 * the first row with an auth label. Rows reuse views through a holder stored in the view's tag.
 */
package com.raltetor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltetor.R;

import java.util.List;
import java.util.Map;

public class MeFragmentListAdapter extends BaseAdapter {

    private class ViewHolder {
        ImageView iconImageView;
        TextView titleTextView;
        TextView authTextView;
    }

    private Context context;
    private List<Map<String, Object>> items;
    /**
     * False until setShowAuthTag is called.
     */
    private boolean showAuthTag;

    public MeFragmentListAdapter(Context context, List<Map<String, Object>> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Only stores the flag; rows already on screen show the change only after the list redraws
     * them.
     */
    public void setShowAuthTag(boolean showAuthTag) {
        this.showAuthTag = showAuthTag;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id is only stable while the list order stays the same.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Map<String, Object> data = this.items.get(position);
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.view_me_fragment_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.iconImageView = (ImageView)convertView.findViewById(R.id.icon_image_view);
            viewHolder.titleTextView = (TextView)convertView.findViewById(R.id.title_text_view);
            viewHolder.authTextView = (TextView)convertView.findViewById(R.id.auth_text_view);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // Each map must hold an Integer under "icon" and a String under "title"; a value of
        // another type fails the cast.
        viewHolder.iconImageView.setImageResource((Integer)data.get("icon"));
        viewHolder.titleTextView.setText((String)data.get("title"));

        // auth tag is shown only on the first item
        if (position == 0 && showAuthTag) {
            viewHolder.authTextView.setVisibility(View.VISIBLE);
        } else {
            // The label is hidden explicitly because a view recycled from row 0 may still have it
            // visible.
            viewHolder.authTextView.setVisibility(View.GONE);
        }

        return convertView;
    }
}
