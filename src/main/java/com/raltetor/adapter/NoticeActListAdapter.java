/*
 * Renders activity notices. Each entry's "data" holds the activity, the acting user and a type
 * string, and the entry itself holds a long time. getView reads these fields and formats the time
 * through ModelFormat. It then picks a fixed message by type, putting the activity name into the
 * two selection-result messages.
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
 * 活动通知列表适配器
 */
public class NoticeActListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Stored by reference from the constructor, so the caller's list and this adapter share the
     * same entries.
     */
    private List<JSONObject> notices;

    public NoticeActListAdapter(Context context, List<JSONObject> noticeJSONs) {
        this.context = context;
        this.notices = noticeJSONs;
    }

    @Override
    public int getCount() {
        return notices.size();
    }

    @Override
    public Object getItem(int position) {
        return notices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            // Inflated only when no view is recycled; the holder keeps the found views in the tag
            // so later binds skip findViewById.
            convertView = LayoutInflater.from(context).inflate(R.layout.view_notice_activity_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.descriptionPart = convertView.findViewById(R.id.description_part);
            viewHolder.headImageView = (ImageView) convertView.findViewById(R.id.head_image_view);
            viewHolder.timeTextView = (TextView) convertView.findViewById(R.id.time_text_view);
            viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.name_text_view);
            viewHolder.messageTextView = (TextView) convertView.findViewById(R.id.message_text_view);
            viewHolder.descriptionTextView = (TextView) convertView.findViewById(R.id.description_text_view);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Every notice must carry data.activity, data.user and data.type, plus a numeric time; if
        // "data" or "type" is absent, a NullPointerException is thrown.
        JSONObject noticeJSON = notices.get(position);
        JSONObject dataJSON = noticeJSON.getJSONObject("data");
        JSONObject activityJSON = dataJSON.getJSONObject("activity");
        JSONObject userJSON = dataJSON.getJSONObject("user");
        String type = dataJSON.getString("type");
        // getLong is unboxed into a primitive, so "time" must be present.
        long time = noticeJSON.getLong("time");

        /**
         * 时间格式化
         */
        String timeStr = ModelFormat.formatNoticeTime(time);
        viewHolder.timeTextView.setText(timeStr);

        viewHolder.descriptionTextView.setText(activityJSON.getString("name"));
        viewHolder.nameTextView.setText(ModelFormat.formatUserFullname(userJSON));
        UserHeadImageLoader.loadUserHeadImage(context, viewHolder.headImageView, userJSON);
        // Six known types each set the message; any other type leaves the text the recycled row
        // already had.
        if (type.equals("apply")) {
            viewHolder.messageTextView.setText("报名参加了你的活动");
        } else if (type.equals("cancel")) {
            viewHolder.messageTextView.setText("取消了活动报名");
        } else if (type.equals("done_selected")) {
            // done_selected and done_unselected put the activity name in brackets, so an activity
            // named Hike yields "你被选中参加[Hike]活动".
            viewHolder.messageTextView.setText("你被选中参加[" + activityJSON.getString("name") + "]活动");
        } else if (type.equals("done_unselected")) {
            viewHolder.messageTextView.setText("由于人数限制，很抱歉["
                    + activityJSON.getString("name") + "]活动您将不能参加");
        } else if (type.equals("update")) {
            viewHolder.messageTextView.setText("活动信息已变更");
        } else if (type.equals("comment")) {
            viewHolder.messageTextView.setText("你有一条新的评论");
        }

        return convertView;
    }

    private class ViewHolder {
        View descriptionPart;
        ImageView headImageView;
        TextView timeTextView;
        TextView nameTextView;
        TextView messageTextView;
        TextView descriptionTextView;
    }
}
