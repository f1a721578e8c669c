/*
 * Renders a chat transcript from a list of message objects, choosing a sent or received bubble
 * layout from each message's "self" flag. Both builders share one holder class. A row shows text
 * in an emoji-capable view, or an image loaded through Glide when the content starts with an image
 * marker. A timestamp appears only when a message comes at least a minute after the one before it.
 * Sent rows also show a failure label for messages that carry a "fail" key. Tapping a head image
 * opens the sender's profile with their user id.
 */
package com.raltetor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.raltetor.R;
import com.raltetor.activity.MentorUserInfoActivity;
import com.raltetor.util.UserHeadImageLoader;
import com.raltetor.view.im.base.EmojiconTextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TalkListAdapter extends BaseAdapter {

    /**
     * A "self" value of true selects TYPE_SEND. The two values match the getViewTypeCount of 2.
     */
    public static final int TYPE_SEND = 0;
    public static final int TYPE_RECEIVE = 1;

    private Context context;
    private List<JSONObject> data;

    public TalkListAdapter(Context context, List<JSONObject> data) {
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
        switch (type) {
            case TYPE_SEND:
                return getViewForSend(position, convertView, parent);
            case TYPE_RECEIVE:
                return getViewForReceive(position, convertView, parent);
            default:
                return null;
        }
    }

    @Override
    public int getItemViewType(int position) {
        JSONObject json = (JSONObject) getItem(position);
        // "self" is unboxed from a Boolean, so every message needs this key.
        return json.getBoolean("self") ? TYPE_SEND : TYPE_RECEIVE;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    private View getViewForSend(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_talk_list_item_for_send, null);
            viewHolder = new ViewHolder();
            viewHolder.timeTextView = (TextView) convertView.findViewById(R.id.time_text_view);
            viewHolder.failTextView = (TextView) convertView.findViewById(R.id.fail_text_view);
            viewHolder.headImageView = (ImageView) convertView.findViewById(R.id.head_image_view);
            viewHolder.emojiconTextView = (EmojiconTextView) convertView.findViewById(R.id.content_text_view);
            viewHolder.contentImgView = (ImageView) convertView.findViewById(R.id.content_img_view);
            viewHolder.contentLayout = (LinearLayout) convertView.findViewById(R.id.ll_content);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        JSONObject json = (JSONObject) getItem(position);
        JSONObject userJSON = json.getJSONObject("user");
        String content = json.getString("content");
        // Image messages start with the 9-character marker "[mtImage#". The URL runs from index 9
        // up to two characters before the end, so a 40-character content yields characters 9
        // through 37.
        if (content != null && content.startsWith("[mtImage#")) {
            // Visibility is set in both branches because a recycled row may last have shown the
            // other kind of content.
            viewHolder.contentLayout.setVisibility(View.GONE);
            viewHolder.contentImgView.setVisibility(View.VISIBLE);
            Glide.with(context).load(content.substring(9, content.length() - 2)).into(viewHolder.contentImgView);
        } else {
            viewHolder.contentLayout.setVisibility(View.VISIBLE);
            viewHolder.contentImgView.setVisibility(View.GONE);
            viewHolder.emojiconTextView.setText(content);
        }
        UserHeadImageLoader.loadUserHeadImage(context, viewHolder.headImageView, userJSON, false);
        // Only the presence of the "fail" key matters; its value is never read.
        if (json.containsKey("fail")) {
            viewHolder.failTextView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.failTextView.setVisibility(View.GONE);
        }
        // getTimeStr compares this message with the previous one in the list, so the label depends
        // on neighbouring positions as well as on this message.
        String timeStr = getTimeStr(position);
        if (timeStr != null) {
            viewHolder.timeTextView.setText(timeStr);
            viewHolder.timeTextView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.timeTextView.setVisibility(View.GONE);
        }
        // A new listener is attached on every bind, so a recycled head view opens the profile of
        // the user it now shows. "id" is unboxed to int and must be present.
        viewHolder.headImageView.setOnClickListener(new OnHeadClickListener(userJSON.getInteger("id")));
        return convertView;
    }

    private View getViewForReceive(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_talk_list_item_for_receive, null);
            viewHolder = new ViewHolder();
            // The receive layout has no fail label, so failTextView stays null in holders built
            // here, and this builder never touches it.
            viewHolder.timeTextView = (TextView) convertView.findViewById(R.id.time_text_view);
            viewHolder.headImageView = (ImageView) convertView.findViewById(R.id.head_image_view);
            viewHolder.emojiconTextView = (EmojiconTextView) convertView.findViewById(R.id.content_text_view);
            viewHolder.contentImgView = (ImageView) convertView.findViewById(R.id.content_img_view);
            viewHolder.contentLayout = (LinearLayout) convertView.findViewById(R.id.ll_content);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        JSONObject json = (JSONObject) getItem(position);
        JSONObject userJSON = json.getJSONObject("user");
        String content = json.getString("content");
        if (content != null && content.startsWith("[mtImage#")) {
            viewHolder.contentLayout.setVisibility(View.GONE);
            viewHolder.contentImgView.setVisibility(View.VISIBLE);
            Glide.with(context).load(content.substring(9, content.length() - 2)).into(viewHolder.contentImgView);
        } else {
            viewHolder.contentLayout.setVisibility(View.VISIBLE);
            viewHolder.contentImgView.setVisibility(View.GONE);
            viewHolder.emojiconTextView.setText(content);
        }
        UserHeadImageLoader.loadUserHeadImage(context, viewHolder.headImageView, userJSON);
        String timeStr = getTimeStr(position);
        if (timeStr != null) {
            viewHolder.timeTextView.setText(timeStr);
            viewHolder.timeTextView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.timeTextView.setVisibility(View.GONE);
        }
        viewHolder.headImageView.setOnClickListener(new OnHeadClickListener(userJSON.getInteger("id")));
        return convertView;
    }

    /**
     * Returns null when this message is less than 60000 ms after the previous one, so a burst of
     * messages shares one time label. The first message always gets a label. For example, with the
     * previous message at 1000000 ms, a message at 1059999 hides the label and one at 1060000
     * shows it.
     */
    private String getTimeStr(int position) {
        long time = ((JSONObject) getItem(position)).getLong("time");
        String timeStr = null;
        if (position > 0) {
            long lastTime = ((JSONObject) getItem(position - 1)).getLong("time");
            if (time - lastTime < 60000) {
                return null;
            }
        }
        Date date = new Date(time);
        // hh is a 12-hour clock, so the prefix below tells morning from afternoon. 14:05 shows as
        // 02:05 with the afternoon prefix, and 00:30 shows as 12:30 with the morning prefix.
        SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm");
        timeStr = dateFormat.format(date);
        // Date.getHours uses the default time zone, the same one the formatter above uses, so the
        // prefix and the shown hour agree.
        if (date.getHours() < 12) {
            timeStr = "上午 " + timeStr;
        } else {
            timeStr = "下午 " + timeStr;
        }
        return timeStr;
    }

    /**
     * Shared by both layouts. failTextView is filled only for sent rows.
     */
    private class ViewHolder {
        TextView timeTextView;
        ImageView headImageView;
        TextView failTextView;
        EmojiconTextView emojiconTextView;
        ImageView contentImgView;
        LinearLayout contentLayout;
    }

    /**
     * Holds the user id captured at bind time. On click it starts MentorUserInfoActivity from the
     * adapter's context, passing the id as the "userId" extra.
     */
    private class OnHeadClickListener implements View.OnClickListener {

        private int userId;

        public OnHeadClickListener(int userId) {
            this.userId = userId;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, MentorUserInfoActivity.class);
            intent.putExtra("userId", userId);
            context.startActivity(intent);
        }
    }
}
