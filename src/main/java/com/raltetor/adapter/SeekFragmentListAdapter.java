/*
 * Shows a mixed feed in which each element is a wrapper object. The wrapper's "type" string
 * chooses one of four row layouts, and its "object" field holds the data drawn into that row.
 * getItemViewType maps the type string to a constant, and getView dispatches on that constant to a
 * layout-specific builder. Each builder inflates its layout once, caches the child views in a
 * matching holder class, and then binds fields from the inner object. Images are fetched through
 * Glide and user heads through UserHeadImageLoader. The colour of an activity-type badge comes
 * from the app-wide data manager.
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
import java.util.Locale;

public class SeekFragmentListAdapter extends BaseAdapter {

    /**
     * Values must stay within 0..3 to match getViewTypeCount, because ListView keeps a recycle bin
     * for each type index.
     */
    public static final int TYPE_GFHD = 0;
    public static final int TYPE_GRHD = 1;
    public static final int TYPE_BAGUA = 2;
    public static final int TYPE_WEN = 3;

    private Context context;
    private List<JSONObject> data;

    public SeekFragmentListAdapter(Context context, List<JSONObject> data) {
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
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        JSONObject json = (JSONObject) getItem(position);
        // The wrapper's "type" string decides the layout. "gossip" maps to the BAGUA builder and
        // "article" to the WEN builder.
        String type = json.getString("type");
        switch (type) {
            case "gfhd":
                return TYPE_GFHD;
            case "grhd":
                return TYPE_GRHD;
            case "gossip":
                return TYPE_BAGUA;
            case "article":
                return TYPE_WEN;
            default:
                // -1 equals AdapterView.ITEM_VIEW_TYPE_IGNORE, so rows of an unknown type are
                // never recycled, and getView gives them an empty placeholder view.
                return -1;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_GFHD:
                return getViewForGFHD(position, convertView, parent);
            case TYPE_GRHD:
                return getViewForGRHD(position, convertView, parent);
            case TYPE_BAGUA:
                return getViewForBAGUA(position, convertView, parent);
            case TYPE_WEN:
                return getViewForWEN(position, convertView, parent);
            default:
                // A type this list cannot draw gets an empty row; ListView takes no null view.
                return new View(context);
        }
    }

    public View getViewForGFHD(int position, View convertView, ViewGroup parent) {
        ViewHolderForGFHD viewHolder;
        // ListView recycles views separately for each view type, so convertView here always comes
        // from this same layout, and the cast of its tag to this holder holds.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_seek_fragment_list_adapter_for_gfhd, null);
            viewHolder = new ViewHolderForGFHD();
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.bg_image_view);
            viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.title_text_view);
            viewHolder.timeTextView = (TextView) convertView.findViewById(R.id.time_text_view);
            viewHolder.locationTextView = (TextView) convertView.findViewById(R.id.location_text_view);
            viewHolder.commentCountTextView = (TextView) convertView.findViewById(R.id.comment_count_text_view);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderForGFHD) convertView.getTag();
        }
        // Every field is read from the nested "object" entry, not from the wrapper that carried
        // the type.
        JSONObject json = ((JSONObject) getItem(position)).getJSONObject("object");
        String title = json.getString("name");
        viewHolder.titleTextView.setText(title);
        // The "time" text must be in a form that Timestamp.valueOf accepts (yyyy-[m]m-[d]d
        // hh:mm:ss[.f...]); any other form throws IllegalArgumentException.
        String time = getGfhdTimeString(json);
        viewHolder.timeTextView.setText(time);
        String location = json.getString("location");
        viewHolder.locationTextView.setText(location);
        String imageUrl = json.getString("poster");
        // Glide binds the request to the target view, so when an image view is recycled its
        // earlier load is replaced by this one.
        Glide.with(context).load(imageUrl).into(viewHolder.imageView);
        viewHolder.commentCountTextView.setText("" + json.getInteger("comment_count"));
        return convertView;
    }

    public View getViewForGRHD(int position, View convertView, ViewGroup parent) {
        ViewHolderForGRHD viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_seek_fragment_list_adapter_for_grhd, null);
            viewHolder = new ViewHolderForGRHD();
            viewHolder.headImageView = (ImageView) convertView.findViewById(R.id.head_image_view);
            viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.title_text_view);
            viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.name_text_view);
            viewHolder.infoTextView = (TextView) convertView.findViewById(R.id.info_text_view);
            viewHolder.rewardTextView = (TextView) convertView.findViewById(R.id.reward_text_view);
            viewHolder.countTextView = (TextView) convertView.findViewById(R.id.count_text_view);
            viewHolder.typeTextView = (TextView) convertView.findViewById(R.id.type_text_view);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderForGRHD) convertView.getTag();
        }
        JSONObject json = ((JSONObject) getItem(position)).getJSONObject("object");
        // The organiser's user data sits under "userInfo" inside the inner object. It supplies the
        // name, the title line and the head image.
        JSONObject userJSON = json.getJSONObject("userInfo");
        String title = json.getString("name");
        viewHolder.titleTextView.setText(title);
        viewHolder.nameTextView.setText(ModelFormat.formatUserFullname(userJSON));
        viewHolder.infoTextView.setText(ModelFormat.formatUserTitle(userJSON));
        UserHeadImageLoader.loadUserHeadImage(context, viewHolder.headImageView, userJSON);
        String type = json.getString("type");
        // The colour comes back as bare hex digits and gets a "#" prefix, so "FF8800" becomes
        // "#FF8800". Any text that Color.parseColor cannot read throws IllegalArgumentException.
        String rgb = App.instance.getDataManager().getActivityTypeColor(type);
        viewHolder.typeTextView.setText(type);
        viewHolder.typeTextView.setBackgroundColor(Color.parseColor("#" + rgb));
        // reward, number and apply_count are each unboxed to int, so all three must be present in
        // the object.
        int reward = json.getInteger("reward");
        viewHolder.rewardTextView.setText(ModelFormat.formatRewardString(reward));
        int number = json.getInteger("number");
        int applyCount = json.getInteger("apply_count");
        // With 3 applicants and 10 places, the row shows 3, a slash and 10, wrapped in the fixed
        // label text.
        viewHolder.countTextView.setText("报名" + applyCount + " / " + number + "名额");
        return convertView;
    }

    public View getViewForBAGUA(int position, View convertView, ViewGroup parent) {
        ViewHolderForBAGUA viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_seek_fragment_list_adapter_for_bagua, null);
            viewHolder = new ViewHolderForBAGUA();
            viewHolder.contentTextView = (TextView) convertView.findViewById(R.id.content_text_view);
            viewHolder.commentCountTextView = (TextView) convertView.findViewById(R.id.comment_count_text_view);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderForBAGUA) convertView.getTag();
        }
        // Gossip rows show only the text content and the comment count.
        JSONObject json = ((JSONObject) getItem(position)).getJSONObject("object");
        String content = json.getString("content");
        viewHolder.contentTextView.setText(content);
        viewHolder.commentCountTextView.setText("" + json.getInteger("comment_count"));
        return convertView;
    }

    public View getViewForWEN(int position, View convertView, ViewGroup parent) {
        ViewHolderForWEN viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_seek_fragment_list_adapter_for_wen, null);
            viewHolder = new ViewHolderForWEN();
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.pic_image_view);
            viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.content_text_view);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderForWEN) convertView.getTag();
        }
        JSONObject json = ((JSONObject) getItem(position)).getJSONObject("object");
        // Article rows take their picture from "image" and their caption from "title". The caption
        // goes into the view whose id is content_text_view.
        String imageUrl = json.getString("image");
        Glide.with(context).load(imageUrl).into(viewHolder.imageView);
        String title = json.getString("title");
        viewHolder.titleTextView.setText(title);
        return convertView;
    }

    /**
     * Parses the stored time with Timestamp.valueOf and reformats it as year-month-day, a weekday
     * name and 24-hour HH:mm. Locale.CHINA sets the language of the weekday name. An afternoon
     * time such as 14:30:00 keeps 14:30 rather than becoming 02:30.
     */
    private String getGfhdTimeString(JSONObject json) {
        Timestamp timestamp = Timestamp.valueOf(json.getString("time"));
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd E HH:mm", Locale.CHINA);
        return dateFormat.format(timestamp);
    }

    /**
     * Each holder class matches one layout and is stored as that layout's view tag.
     */
    private class ViewHolderForGFHD {
        ImageView imageView;
        TextView titleTextView;
        TextView locationTextView;
        TextView commentCountTextView;
        TextView timeTextView;
    }

    private class ViewHolderForGRHD {
        ImageView headImageView;
        TextView titleTextView;
        TextView nameTextView;
        TextView typeTextView;
        TextView infoTextView;
        TextView rewardTextView;
        TextView countTextView;
    }

    private class ViewHolderForBAGUA {
        TextView contentTextView;
        TextView commentCountTextView;
    }

    private class ViewHolderForWEN {
        ImageView imageView;
        TextView titleTextView;
    }

}
