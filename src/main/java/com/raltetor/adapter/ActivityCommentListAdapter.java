/*
 * Builds the rows of a comment list from a list of comment objects that the caller owns. The
 * adapter keeps that list itself, not a copy, so the caller's changes show once the list is
 * refreshed. getView reuses recycled rows through a ViewHolder stored in the row's tag. It then
 * fills the name and head from the nested author object, and the text and time straight from the
 * comment.
 */
package com.raltetor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.raltetor.R;
import com.raltetor.format.ModelFormat;
import com.raltetor.util.UserHeadImageLoader;

import java.util.List;

/**
 * Lists comments. Each item is a comment object with userInfo (the author), content and
 * create_time.
 */
public class ActivityCommentListAdapter extends BaseAdapter {

    private Context context;
    private List<JSONObject> data;

    public ActivityCommentListAdapter(Context context, List<JSONObject> data) {
        this.context = context;
        this.data = data;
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
        // The id is just the position, so an id is not stable once items are inserted or removed.
        return position;
    }

    private class ViewHolder {
        ImageView headImageView;
        TextView nameTextView;
        TextView contentTextView;
        TextView timeTextView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // A null convertView means there is no recycled row: inflate one and look up its four
        // views once.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.view_comment_list_item, null);
            viewHolder = new ViewHolder();

            viewHolder.headImageView = (ImageView) convertView
                    .findViewById(R.id.head_image_view);
            viewHolder.nameTextView = (TextView) convertView
                    .findViewById(R.id.name_text_view);
            viewHolder.contentTextView = (TextView) convertView
                    .findViewById(R.id.content_text_view);
            viewHolder.timeTextView = (TextView) convertView
                    .findViewById(R.id.time_text_view);

            // Keeping the holder in the tag lets a recycled row skip the findViewById lookups in
            // the else branch.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        JSONObject json = data.get(position);
        // The name formatter and the head loader both read this nested author object, not the
        // comment itself.
        JSONObject userJSON = json.getJSONObject("userInfo");

        viewHolder.nameTextView.setText(ModelFormat.formatUserFullname(userJSON));
        UserHeadImageLoader.loadUserHeadImage(context,
                viewHolder.headImageView, userJSON);
        viewHolder.contentTextView.setText(json.getString("content"));
        // The time is shown exactly as the server string gives it, with no formatting.
        viewHolder.timeTextView.setText(json.getString("create_time"));

        return convertView;
    }
}
