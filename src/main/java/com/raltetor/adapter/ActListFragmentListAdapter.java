/*
 * Binds a list of activity records, one JSON object each, to rows showing the publisher, type
 * badge, title, time, reward and sign-up count. getView reuses recycled rows through a ViewHolder
 * kept in the row's tag, so every field is rewritten on each call. Rows without a "userInfo"
 * object are drawn as official entries with a fixed name, colour and cleared head image.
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
import com.bumptech.glide.Glide;
import com.raltetor.App;
import com.raltetor.R;
import com.raltetor.format.ModelFormat;
import com.raltetor.util.UserHeadImageLoader;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.List;

public class ActListFragmentListAdapter extends BaseAdapter {
    
    private Context context;
    /**
     * Read only by position; getItem and getItemId return placeholder values, so callers must
     * index this list themselves.
     */
    private List<JSONObject> data;
    
    public ActListFragmentListAdapter(Context context, List<JSONObject> data) {
        this.context = context;
        this.data = data;
    }
    
    @Override
    public int getCount() {
        return data.size();
    }
    
    @Override
    public Object getItem(int position) {
        return null;
    }
    
    @Override
    public long getItemId(int position) {
        return 0;
    }
    
    /**
     * Caches the row's child views so findViewById runs once per inflated row.
     */
    private class ViewHolder {
        ImageView headImageView;
        
        TextView nameTextView;
        TextView infoTextView;
        TextView typeTextView;
        TextView titleTextView;
        TextView timeTextView;
        TextView rewardTextView;
        TextView countTextView;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.view_act_list_fragment_list_item, null);
            viewHolder = new ViewHolder();
            
            viewHolder.headImageView = (ImageView) convertView
                    .findViewById(R.id.head_image_view);
            viewHolder.nameTextView = (TextView) convertView
                    .findViewById(R.id.name_text_view);
            viewHolder.titleTextView = (TextView) convertView
                    .findViewById(R.id.title_text_view);
            viewHolder.infoTextView = (TextView) convertView
                    .findViewById(R.id.info_text_view);
            viewHolder.timeTextView = (TextView) convertView
                    .findViewById(R.id.time_text_view);
            viewHolder.typeTextView = (TextView) convertView
                    .findViewById(R.id.type_text_view);
            viewHolder.rewardTextView = (TextView) convertView
                    .findViewById(R.id.reward_text_view);
            viewHolder.countTextView = (TextView) convertView
                    .findViewById(R.id.count_text_view);
            
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        JSONObject json = data.get(position);
        
        // A null publisher picks the official branch below.
        JSONObject userJSON = json.getJSONObject("userInfo");
        
        if (userJSON != null) {
            viewHolder.nameTextView.setText(ModelFormat
                    .formatUserFullname(userJSON));
            viewHolder.infoTextView.setText(ModelFormat
                    .formatUserTitle(userJSON));
            
            UserHeadImageLoader.loadUserHeadImage(context,
                    viewHolder.headImageView, userJSON);
            
            String type = json.getString("type");
            // The colour comes back without a leading "#", which is added here; Color.parseColor
            // throws IllegalArgumentException if the result is not a valid colour.
            String rgb = App.instance.getDataManager().getActivityTypeColor(
                    type);
            viewHolder.typeTextView.setText(type);
            viewHolder.typeTextView
                    .setBackgroundColor(Color.parseColor("#" + rgb));
            
        } else {
            // No publisher: the activity is an official one
            viewHolder.nameTextView.setText("门徒");
            // Cleared along with the head image so a recycled row does not keep the previous
            // publisher's text or picture.
            viewHolder.infoTextView.setText("");
            Glide.clear(viewHolder.headImageView);
            
            String type = "官方";
            viewHolder.typeTextView.setText(type);
            viewHolder.typeTextView
                    .setBackgroundColor(Color.parseColor("#3658f6"));
        }
        
        viewHolder.titleTextView.setText(json.getString("name"));
        
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Timestamp.valueOf needs the JDBC form "yyyy-[m]m-[d]d hh:mm:ss[.f...]" and throws
        // otherwise; seconds are dropped by the output pattern.
        String timeStr = dateFormat.format(Timestamp.valueOf(json
                .getString("time")));
        viewHolder.timeTextView.setText(timeStr);
        
        // getInteger is unboxed, so "reward", "number" and "apply_count" must all be present or a
        // NullPointerException is thrown.
        int reward = json.getInteger("reward");
        viewHolder.rewardTextView.setText(ModelFormat.formatRewardString(reward));
        
        int number = json.getInteger("number");
        int applyCount = json.getInteger("apply_count");
        // For example apply_count 3 and number 10 show as "报名3 / 10名额".
        viewHolder.countTextView.setText("报名" + applyCount + " / " + number
                + "名额");
        
        return convertView;
    }
}
