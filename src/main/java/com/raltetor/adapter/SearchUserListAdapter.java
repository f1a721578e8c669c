/*
 * Feeds a PinnedSectionListView with three fixed header rows followed by one row per user.
 * Positions 0 and 2 are section titles, position 1 holds a flow of clickable tag labels, and each
 * position from 3 on maps to users.get(position - 3). getItemViewType picks the row kind from the
 * position alone, and getView hands each kind to its own builder. Only the title rows stay pinned
 * while scrolling. Tapping a tag label passes its text to the OnTagSelectedListener, if one is set
 * when the tap happens.
 */
package com.raltetor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.hb.views.PinnedSectionListView;
import com.raltetor.R;
import com.raltetor.format.ModelFormat;
import com.raltetor.util.UserHeadImageLoader;
import com.raltetor.view.FlowLayout;

import java.util.List;

public class SearchUserListAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

    /**
     * Row kinds returned by getItemViewType. They must stay within 0..2, because getViewTypeCount
     * reports 3 and ListView keeps a separate recycle bin for each type index.
     */
    private final static int TYPE_SECTION = 0;
    private final static int TYPE_ITEM = 1;
    private final static int TYPE_TAGS = 2;

    private Context context;

    /**
     * tags is read only when the tag row is first filled. users is indexed with an offset of 3 to
     * skip the header rows.
     */
    private List<String> tags;
    private List<JSONObject> users;

    private OnTagSelectedListener onTagSelectedListener;

    public SearchUserListAdapter(Context context, List<String> tags, List<JSONObject> users){
        this.context = context;
        this.tags = tags;
        this.users = users;
    }

    public void setOnTagSelectedListener(OnTagSelectedListener onTagSelectedListener){
        this.onTagSelectedListener = onTagSelectedListener;
    }

    @Override
    public int getCount() {
        // The three header rows come before the users, so two users give a count of 5. An empty
        // user list still shows all three headers.
        return users.size() + 3;
    }

    @Override
    public Object getItem(int i) {
        // Header positions 0 to 2 have no backing object and return null. Position 4 maps to
        // users.get(1).
        if (i >= 3){
            return users.get(i - 3);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        int type = getItemViewType(i);
        switch (type){
            case TYPE_SECTION:
                return getViewForTypeSection(i, convertView, viewGroup);
            case TYPE_ITEM:
                return getViewForTypeItem(i, convertView, viewGroup);
            case TYPE_TAGS:
                return getViewForTypeTags(i, convertView, viewGroup);
        }
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int i) {
        // The layout is fixed by position: a title, then the tag flow, then a second title.
        // Everything after that is a user row.
        switch (i){
            case 0:
            case 2:
                return TYPE_SECTION;
            case 1:
                return TYPE_TAGS;
            default:
                return TYPE_ITEM;
        }
    }

    @Override
    public boolean isItemViewTypePinned(int type) {
        // Only section titles stay pinned at the top while scrolling. The tag row and the user
        // rows scroll away.
        if (type == TYPE_SECTION){
            return true;
        }
        return false;
    }

    private View getViewForTypeSection(int position, View convertView, ViewGroup parent){
        if (convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.view_search_list_item_type_section, null);
        }
        String title = null;
        // The title is chosen by position so that it matches the fixed layout in getItemViewType.
        // Positions 0 and 2 each get their own fixed heading string.
        switch (position){
            case 0:
                title = "热门标签";
                break;
            case 2:
                title = "你可能感兴趣的人";
                break;
            default:
                break;
        }
        TextView textView = (TextView) convertView.findViewById(R.id.title_text_view);
        textView.setText(title);
        return convertView;
    }

    private View getViewForTypeTags(int position, View convertView, ViewGroup parent){
        if (convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.view_search_list_item_tag_section, null);
        }
        FlowLayout tagContainer = (FlowLayout) convertView.findViewById(R.id.tag_container);
        // Tag labels are created only while the container is empty. A recycled tag row keeps the
        // labels it was first built with, and rebinding it does not add duplicates.
        if (tagContainer.getChildCount() == 0){
            String[] tags = this.tags.toArray(new String[0]);
            // Spacing is set only on the first fill, together with the labels.
            tagContainer.setHorizontalSpacing(18.0F);
            tagContainer.setVerticalSpacing(12.0F);
            for ( String tag : tags ){
                TextView tagTextView = new TextView(context);
                tagTextView.setText(tag);
                tagTextView.setTextColor(Color.RED);
                tagTextView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.tag_bg));
                tagContainer.addView(tagTextView);
                // Each label gets its own listener that holds the label view, so a click reports
                // whatever text that label shows.
                tagTextView.setOnClickListener(new OnTagClickListener(tagTextView));
            }
        }
        return convertView;
    }

    private View getViewForTypeItem(int position, View convertView, ViewGroup parent){
        // position is at least 3 whenever this builder runs, so getItem returns a user object
        // rather than null.
        JSONObject userJSON = (JSONObject) getItem(position);
        SearchUserListAdapter.ViewHolder viewHolder;
        if (convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.view_search_list_item_user_section, null);
            viewHolder = new SearchUserListAdapter.ViewHolder();
            viewHolder.headImageView = (ImageView) convertView.findViewById(R.id.head_image_view);
            viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.name_text_view);
            viewHolder.infoTextView = (TextView) convertView.findViewById(R.id.info_text_view);
            // The holder is stored on the view so that a recycled user row skips the findViewById
            // lookups.
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (SearchUserListAdapter.ViewHolder) convertView.getTag();
        }
        viewHolder.nameTextView.setText(ModelFormat.formatUserFullname(userJSON));
        viewHolder.infoTextView.setText(ModelFormat.formatUserTitle(userJSON));
        UserHeadImageLoader.loadUserHeadImage(context, viewHolder.headImageView, userJSON);
        return convertView;
    }

    private class ViewHolder{
        ImageView headImageView;
        TextView nameTextView;
        TextView infoTextView;
    }

    public static interface OnTagSelectedListener{
        public void onTagSelected(String tag);
    }

    /**
     * Keeps a reference to the label view and reads its text only at click time.
     */
    private class OnTagClickListener implements View.OnClickListener{
        private TextView textView;
        public OnTagClickListener(TextView textView){
            this.textView = textView;
        }
        @Override
        public void onClick(View v) {
            // Clicks made before any listener is set are dropped. The listener field is read at
            // click time, so a listener set after the rows are built still receives later clicks.
            if (onTagSelectedListener != null){
                String tag = textView.getText().toString();
                onTagSelectedListener.onTagSelected(tag);
            }
        }
    }

}
