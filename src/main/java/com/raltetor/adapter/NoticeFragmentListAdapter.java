/*
 * Backs the message-center list, where each entry is either a "system" summary or a conversation
 * with one user. getItemViewType reads the entry's type string, and getView sends the row to the
 * matching builder, which reuses its own layout through a holder in the view's tag. Both builders
 * use the size of the entry's messages array as the badge count and hide the badge when that array
 * is empty. Conversation rows then take their preview from lastMessage instead.
 */
package com.raltetor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.raltetor.R;
import com.raltetor.format.ModelFormat;
import com.raltetor.util.UserHeadImageLoader;
import com.raltetor.view.im.base.EmojiconTextView;

import java.util.List;

import me.xiaonian.android.ioc.ContentView;

@ContentView(R.layout.fragment_notice)
/**
 * 消息中心列表适配器
 */
public class NoticeFragmentListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Stored by reference, and entries are read afresh on every bind.
     */
    private List<JSONObject> data;

    public NoticeFragmentListAdapter(Context context, List<JSONObject> data) {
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
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        View view = null;
        switch (type) {
            case TYPE_SYSTEM:
                view = getViewForSectionSystem(position, convertView, parent);
                break;
            case TYPE_TALK:
                view = getViewForSectionTalk(position, convertView, parent);
                break;
        }
        return view;
    }

    @Override
    public int getViewTypeCount() {
        // Equals the two TYPE_ values, since ListView keeps a recycle pool per view type and hands
        // back only a convertView of the same type.
        return 2;
    }

    private static final int TYPE_SYSTEM = 0;
    private static final int TYPE_TALK = 1;

    @Override
    public int getItemViewType(int position) {
        JSONObject dataJSON = data.get(position);
        // Only the exact string "system" selects the system layout; any other value, including a
        // missing type, gives a talk row.
        return "system".equals(dataJSON.getString("type")) ? TYPE_SYSTEM : TYPE_TALK;
    }

    private class ViewHolderForSystem {
        ImageView iconImageView;
        TextView countTextView;
        TextView titleTextView;
        TextView messageTextView;
    }

    public View getViewForSectionSystem(int position, View convertView, ViewGroup parent) {
        ViewHolderForSystem viewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.view_notice_fragment_list_item, null);
            viewHolder = new ViewHolderForSystem();
            viewHolder.iconImageView = (ImageView) convertView.findViewById(R.id.icon_image_view);
            viewHolder.countTextView = (TextView) convertView.findViewById(R.id.count_text_view);
            viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.title_text_view);
            viewHolder.messageTextView = (TextView) convertView.findViewById(R.id.message_text_view);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderForSystem) convertView.getTag();
        }

        JSONObject json = data.get(position);
        JSONArray messages = json.getJSONArray("messages");

        // "icon" holds a drawable resource id, and because getInteger is unboxed into an int, the
        // key must be present.
        int resId = json.getInteger("icon");
        Glide.with(context).load(resId).into(viewHolder.iconImageView);
        viewHolder.titleTextView.setText(json.getString("title"));

        if (messages.size() > 0) {
            String template = json.getString("template");
            // Every literal "size" in the template becomes the message count, so "size new" with 3
            // messages reads "3 new".
            String message = template.replace("size", "" + messages.size());
            viewHolder.messageTextView.setText(message);
            viewHolder.messageTextView.setVisibility(View.VISIBLE);
            viewHolder.countTextView.setVisibility(View.VISIBLE);
            viewHolder.countTextView.setText("" + messages.size());
        } else {
            // With no messages, both the summary and the badge are hidden, leaving only the icon
            // and the title.
            viewHolder.messageTextView.setVisibility(View.GONE);
            viewHolder.countTextView.setVisibility(View.GONE);
        }

        return convertView;
    }

    private class ViewHolderForTalk {
        ImageView iconImageView;
        TextView countTextView;
        TextView nameTextView;
        EmojiconTextView messageTextView;
    }

    public View getViewForSectionTalk(int position, View convertView, ViewGroup parent) {
        ViewHolderForTalk viewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.view_notice_fragment_list_item_for_talk, null);
            viewHolder = new ViewHolderForTalk();
            viewHolder.iconImageView = (ImageView) convertView. findViewById(R.id.icon_image_view);
            viewHolder.countTextView = (TextView) convertView.findViewById(R.id.count_text_view);
            viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.name_text_view);
            viewHolder.messageTextView = (EmojiconTextView) convertView.findViewById(R.id.message_text_view);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderForTalk) convertView.getTag();
        }

        JSONObject json = data.get(position);
        // Talk entries carry the other user and a messages array; lastMessage is read only when
        // that array is empty.
        JSONObject userJSON = json.getJSONObject("user");
        JSONArray messages = json.getJSONArray("messages");

        UserHeadImageLoader.loadUserHeadImage(context, viewHolder.iconImageView, userJSON);
        viewHolder.nameTextView.setText(ModelFormat.formatUserFullname(userJSON));

        if (messages.size() > 0) {
            // The newest entry is the last one in the array, and line breaks become spaces so the
            // preview text has none.
            String message = messages.getJSONObject(messages.size() - 1)
                    .getString("content")
                    .replace("\n", " ");
            viewHolder.messageTextView.setText(message);
            viewHolder.countTextView.setVisibility(View.VISIBLE);
            viewHolder.countTextView.setText("" + messages.size());
        } else {
            // With no messages, the preview comes from lastMessage, which must then be present
            // with its content.
            String message = json.getJSONObject("lastMessage")
                    .getString("content")
                    .replace("\n", " ");
            // Content that starts with the "[mtImage#" marker is replaced by a picture
            // placeholder; this check runs only on the lastMessage path.
            if (message != null && message.startsWith("[mtImage#")) {
                message = "[图片]";
            }
            viewHolder.messageTextView.setText(message);
            viewHolder.countTextView.setVisibility(View.GONE);
        }

        return convertView;
    }



}
