/*
 * Builds user rows (head, name, title) from a list of user objects held by reference, so the
 * caller's later changes show on refresh. getView recycles rows through a ViewHolder kept in each
 * row's tag. The name, title and head image all come from the user object itself.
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
 * Lists users: head, name and title. getItem returns the user object.
 */
public class GroupUserListAdapter extends BaseAdapter {

    private Context context;
    private List<JSONObject> data;

    public GroupUserListAdapter(Context context, List<JSONObject> data) {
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
        // The id is the position, so it changes whenever items before it are inserted or removed.
        return position;
    }

    private class ViewHolder {
        ImageView headImageView;
        TextView nameTextView;
        TextView infoTextView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // Only a freshly inflated row needs its views looked up; a recycled one brings its holder
        // in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.view_group_user_list_item, null);
            viewHolder = new ViewHolder();

            viewHolder.headImageView = (ImageView) convertView
                    .findViewById(R.id.head_image_view);
            viewHolder.nameTextView = (TextView) convertView
                    .findViewById(R.id.name_text_view);
            viewHolder.infoTextView = (TextView) convertView
                    .findViewById(R.id.info_text_view);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Unlike comment rows, the item here is the user object itself, so it goes straight to the
        // formatters and the image loader.
        JSONObject json = data.get(position);

        viewHolder.nameTextView.setText(ModelFormat.formatUserFullname(json));
        viewHolder.infoTextView.setText(ModelFormat.formatUserTitle(json));
        // The head loader gets every row's image view, recycled ones included, so each row is
        // refreshed with its own user's head.
        UserHeadImageLoader.loadUserHeadImage(context,
                viewHolder.headImageView, json);

        return convertView;
    }
}
