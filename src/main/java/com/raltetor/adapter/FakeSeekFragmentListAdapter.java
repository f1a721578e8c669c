/*
 * Feeds a ListView from a mixed list of JSON items, each carrying a "type" string and a nested
 * "object" holding the row's fields. getItemViewType maps the four known type strings to 0–3, and
 * getView sends each position to the matching builder. Each builder inflates its own layout only
 * when no recycled view is given, caches the child views in a holder stored as the view's tag, and
 * then fills them from the nested object. The constructor keeps the given list itself rather than
 * a copy, so later changes to that list show up here.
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

public class FakeSeekFragmentListAdapter extends BaseAdapter {

    /**
     * These values are returned by getItemViewType and must stay in 0 to getViewTypeCount()-1,
     * because ListView keeps one recycling pool per type index.
     */
    public static final int TYPE_GFHD = 0;
    public static final int TYPE_GRHD = 1;
    public static final int TYPE_BAGUA = 2;
    public static final int TYPE_WEN = 3;

    private Context context;

    /**
     * Each entry must have a "type" string, and entries of the four known types must also have an
     * "object" child that the builders read.
     */
    private List<JSONObject> data;

    public FakeSeekFragmentListAdapter(Context context, List<JSONObject> data) {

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
        // Every row reports id 0; BaseAdapter's hasStableIds is false by default, so ListView does
        // not rely on these ids.
        return 0;
    }

    @Override
    public int getViewTypeCount() {

        // Must match the four type constants; raising a constant past 3 without changing this
        // count would break view recycling.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {

        JSONObject item = (JSONObject) getItem(position);

        // A missing "type" makes this null, and a Java switch on a null String throws
        // NullPointerException, so every entry needs the key.
        String type = item.getString("type");

        // Any type string other than the four below leaves -1, drawn as an empty row.
        int result = -1;

        switch (type) {
            case "gfhd":
                result = TYPE_GFHD;
                break;
            case "grhd":
                result = TYPE_GRHD;
                break;
            case "gossip":
                result = TYPE_BAGUA;
                break;
            case "article":
                result = TYPE_WEN;
                break;
        }

        // -1 equals AdapterView.ITEM_VIEW_TYPE_IGNORE, so ListView does not put the empty rows
        // made for unknown types into any recycling pool.
        return result;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Because ListView hands back a recycled view only from the same type's pool, the holder
        // cast inside each builder always meets its own holder class.
        int type = getItemViewType(position);

        View view = null;

        switch (type) {
            case TYPE_GFHD:
                view = getViewForGFHD(position, convertView, parent);
                break;
            case TYPE_GRHD:
                view = getViewForGRHD(position, convertView, parent);
                break;
            case TYPE_BAGUA:
                view = getViewForBAGUA(position, convertView, parent);
                break;
            case TYPE_WEN:
                view = getViewForWEN(position, convertView, parent);
                break;
            default:
                // A type this list cannot draw gets an empty row; ListView takes no null view.
                view = new View(context);
                break;
        }

        return view;
    }

    public View getViewForGFHD(int position, View convertView, ViewGroup parent) {

        ViewHolderForGFHD viewHolder;

        // A null convertView means no recycled row is available, so the layout is inflated and its
        // children are looked up once; otherwise the holder saved in the tag is reused.
        if (convertView == null) {

            // With a null root, the layout_* attributes on the layout's root element are not
            // applied to the inflated view.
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

        JSONObject item = (JSONObject) getItem(position);

        JSONObject json = item.getJSONObject("object");

        String title = json.getString("name");
        viewHolder.titleTextView.setText(title);

        // Turns "create_time" into a short display string; see getGfhdTimeString for the accepted
        // input format.
        String time = getGfhdTimeString(json);
        viewHolder.timeTextView.setText(time);

        String location = json.getString("location");
        viewHolder.locationTextView.setText(location);

        String imageUrl = json.getString("poster");
        // Glide loads the poster asynchronously; calling into() on a recycled image view replaces
        // whatever earlier request was bound to that view.
        Glide.with(context).load(imageUrl).into(viewHolder.imageView);

        // getInteger returns a boxed Integer, so a missing count is shown as the text "null"
        // instead of throwing.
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

        JSONObject item = (JSONObject) getItem(position);

        JSONObject json = item.getJSONObject("object");

        // The user object feeds the name, the title line and the head image loader.
        JSONObject userJSON = json.getJSONObject("userInfo");

        String name = ModelFormat.formatUserFullname(userJSON);
        viewHolder.nameTextView.setText(name);

        String title = ModelFormat.formatUserTitle(userJSON);
        viewHolder.infoTextView.setText(title);

        UserHeadImageLoader.loadUserHeadImage(context, viewHolder.headImageView, userJSON);

        viewHolder.titleTextView.setText(json.getString("name"));

        String type = json.getString("type");

        // The colour is expected as hex digits without '#', for example "ff8800" becoming
        // "#ff8800"; Color.parseColor throws IllegalArgumentException for a string it cannot
        // parse.
        String rgb = App.instance.getDataManager().getActivityTypeColor(type);

        viewHolder.typeTextView.setText(type);
        viewHolder.typeTextView.setBackgroundColor(Color.parseColor("#" + rgb));

        // Assigning to int unboxes the value, so a missing "reward", "number" or "apply_count"
        // throws NullPointerException here.
        int reward = json.getInteger("reward");

        viewHolder.rewardTextView.setText(ModelFormat.formatRewardString(reward));

        int number = json.getInteger("number");	// 名额

        int applyCount = json.getInteger("apply_count");	// 报名人数
        // With apply_count 3 and number 10 this shows "报名3 / 10名额".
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

        JSONObject item = (JSONObject) getItem(position);

        JSONObject json = item.getJSONObject("object");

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
            // In this layout the title is shown in the view whose id is content_text_view.
            viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.content_text_view);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolderForWEN) convertView.getTag();
        }

        JSONObject item = (JSONObject) getItem(position);

        JSONObject json = item.getJSONObject("object");

        String imageUrl = json.getString("image");
        Glide.with(context).load(imageUrl).into(viewHolder.imageView);

        String title = json.getString("title");
        viewHolder.titleTextView.setText(title);

        return convertView;
    }

    /**
     * Each holder caches the child views of one layout, so findViewById runs only when a row is
     * first inflated and not each time it is rebound.
     */
    private class ViewHolderForGFHD{
        ImageView imageView;
        TextView titleTextView;
        TextView timeTextView;
        TextView locationTextView;
        TextView commentCountTextView;
    }

    private class ViewHolderForGRHD {

        ImageView headImageView;
        TextView nameTextView;
        TextView titleTextView;
        TextView infoTextView;
        TextView typeTextView;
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


    /**
     * Timestamp.valueOf accepts only "yyyy-[m]m-[d]d hh:mm:ss[.f...]" and throws
     * IllegalArgumentException otherwise. The result shows year-month-day, the weekday name in
     * Chinese, and hours:minutes on a 24-hour clock; seconds and fractions are dropped.
     */
    private String getGfhdTimeString(JSONObject json) {

        String timeString = json.getString("create_time");

        Timestamp timeStamp = Timestamp.valueOf(timeString);
        // A new formatter is built on every call, so no formatter instance is shared between rows.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd E HH:mm", Locale.CHINA);

        return dateFormat.format(timeStamp);
    }
}
