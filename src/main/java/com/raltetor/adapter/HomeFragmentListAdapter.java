/*
 * Backs a ListView with a list of JSON records, drawing every row with one of four layouts chosen
 * by the single type string given at construction. getView asks getItemViewType for that layout,
 * then hands off to one of four builders. On first use, each builder inflates its layout and
 * stores a holder of child views in the view's tag; on reuse it reads the holder back from the
 * tag. Each builder then reads the record nested under "object" and fills text fields, loads
 * images with Glide (or a bundled drawable when no poster URL is given) and formats the record's
 * "time" through getActivityTimeString.
 */
package com.raltetor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.raltetor.R;
import com.raltetor.format.ModelFormat;
import com.raltetor.util.UserHeadImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class HomeFragmentListAdapter extends BaseAdapter {

    /**
     * These values double as ListView view-type ids, so they must stay in the range 0 to
     * getViewTypeCount() minus one, which is why they run 0 to 3.
     */
    public final static int TYPE_ACTIVITY = 0;
    public final static int TYPE_QA = 1;
    public final static int TYPE_GOSSIP = 2;
    public final static int TYPE_COURSE = 3;

    private Context context;
    private List<JSONObject> data;
    /**
     * Matched case-sensitively in getItemViewType against "activity", "qa", "gossip" and
     * "courses". It is fixed for the adapter's life and applies to every row, not per item.
     */
    private String type;

    /**
     * Holds a row's child views so that a recycled row skips findViewById. Each layout has its own
     * holder class, and the getTag cast in the matching builder must name the same class that was
     * stored.
     */
    private class ViewHolderForActivity {
        TextView titleTextView;
        TextView nameTextView;
        TextView statusTextView;
        TextView timeTextView;
        TextView viewCountTextView;
        TextView commentCountTextView;
        TextView attendCountTextView;
        TextView infoTextView;

        ImageView img;
    }

    private class ViewHolderForGossip {
        TextView titleTextView;
        TextView timeTextView;
        TextView viewCountTextView;
        TextView commentCountTextView;
        TextView infoTextView;

        ImageView img;
    }

    private class ViewHolderForQA {
        CircleImageView portraitImg;
        TextView nameTextView;
        TextView timeTextView;
        TextView companyTextView;
        TextView viewCountTextView;
        TextView commentCountTextView;
        TextView titleTextView;
        TextView infoTextView;

        ImageView img;
    }

    private class ViewHolderForCourse {
        CircleImageView portraitImg;
        TextView nameTextView;
        TextView timeTextView;
        TextView companyTextView;
        TextView viewCountTextView;
        TextView commentCountTextView;
        TextView titleTextView;
        TextView infoTextView;

        ImageView img;
    }

    /**
     * The list is kept by reference rather than copied, so later changes the caller makes to it
     * are what getCount and getItem report.
     */
    public HomeFragmentListAdapter(Context context, String type, List<JSONObject> data) {
        this.context = context;
        this.data = data;
        this.type = type;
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
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Four pools of recycled views, one per TYPE_ constant; a view type of this value or above
        // is outside what ListView accepts.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // The position is ignored: the result depends only on the adapter's type field, so all
        // rows share one view type. For example, a type of "qa" gives TYPE_QA, which is 1, for
        // every position.
        int type = -1;
        switch (this.type) {
            case "activity":
                type = TYPE_ACTIVITY;
                break;
            case "qa":
                type = TYPE_QA;
                break;
            case "gossip":
                type = TYPE_GOSSIP;
                break;
            case "courses":
                type = TYPE_COURSE;
                break;
        }
        return type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        // Recycled views are handed back from the pool for this same view type, which is what lets
        // each builder cast the tag to its own holder.
        int itemViewType = getItemViewType(position);
        switch (itemViewType) {
            case TYPE_ACTIVITY:
                view = getViewForActivity(position, convertView, parent);
                break;
            case TYPE_QA:
                view = getViewForQA(position, convertView, parent);
                break;
            case TYPE_GOSSIP:
                view = getViewForGossip(position, convertView, parent);
                break;
            case TYPE_COURSE:
                view = getViewForCourse(position, convertView, parent);
                break;
        }

        return view;
    }

    /**
     * Builds a row with a portrait, author name, company, post date, counters, a title, a poster
     * and a description. Every field is rewritten on each call, including to an empty string,
     * because a recycled view still shows the previous row's values.
     */
    public View getViewForCourse(int position, View convertView, ViewGroup parent) {
        ViewHolderForCourse viewHolder = null;
        if (convertView == null) {
            // A null root means the layout's own root layout_* attributes are not applied, and the
            // inflated view is not attached here; ListView attaches it after getView returns.
            convertView = LayoutInflater.from(context).inflate(R.layout.view_course_fragment_list_adapter, null);
            viewHolder = new ViewHolderForCourse();
            viewHolder.portraitImg = (CircleImageView)convertView.findViewById(R.id.img_portrait);
            viewHolder.nameTextView = (TextView)convertView.findViewById(R.id.tv_name);
            viewHolder.timeTextView = (TextView)convertView.findViewById(R.id.tv_time);
            viewHolder.companyTextView = (TextView)convertView.findViewById(R.id.tv_company);
            viewHolder.viewCountTextView = (TextView)convertView.findViewById(R.id.tv_view_count);
            viewHolder.commentCountTextView = (TextView)convertView.findViewById(R.id.tv_comment_count);
            viewHolder.titleTextView = (TextView)convertView.findViewById(R.id.tv_title);
            viewHolder.img = (ImageView)convertView.findViewById(R.id.img);
            viewHolder.infoTextView = (TextView)convertView.findViewById(R.id.tv_content);

            convertView.setTag(viewHolder);
        } else {
            // The cast is valid because ListView only recycles views from the same view-type pool,
            // and this adapter uses a single type.
            viewHolder = (ViewHolderForCourse)convertView.getTag();
        }

        JSONObject courseJSON = (JSONObject)getItem(position);
        // The fields are read from the nested "object" record. "userInfo" may be absent, which the
        // null checks below handle by blanking the author fields.
        JSONObject courseObject = courseJSON.getJSONObject("object");
        JSONObject userJSON = courseObject.getJSONObject("userInfo");

        // headimage and name
        if (userJSON != null) {
            UserHeadImageLoader.loadUserHeadImage(context, viewHolder.portraitImg, userJSON);
            String name = userJSON.getString("name");
            if (!TextUtils.isEmpty(name)) {
                viewHolder.nameTextView.setText(name);
            } else {
                viewHolder.nameTextView.setText("");
            }
        } else {
            // Cancels any pending portrait load and clears the image, so that a recycled row does
            // not keep showing the previous author's portrait.
            Glide.clear(viewHolder.portraitImg);
            viewHolder.nameTextView.setText("");
        }

        // time
        viewHolder.timeTextView.setText("发帖时间：" + getActivityTimeString(courseObject));

        // companyTextView;
        String company = userJSON != null ? userJSON.getString("company") : null; // 公司名称
        if (!TextUtils.isEmpty(company)) {
            viewHolder.companyTextView.setText(company);
        } else {
            viewHolder.companyTextView.setText("");
        }

        // number view
        String viewCount = courseObject.getString("view_count"); // 查看数
        // getString yields null for a missing key; TextUtils.isEmpty treats null and "" alike, so
        // either case shows "0".
        if (TextUtils.isEmpty(viewCount)) {
            viewHolder.viewCountTextView.setText("0");
        } else {
            viewHolder.viewCountTextView.setText(viewCount);
        }

        // comment count
        String commentCount = courseObject.getString("comment_count"); // 评论数
        if (TextUtils.isEmpty(commentCount)) {
            viewHolder.commentCountTextView.setText("0");
        } else {
            viewHolder.commentCountTextView.setText(commentCount);
        }

        // title
        String title = courseObject.getString("name");
        viewHolder.titleTextView.setText(title);

        // poster
        String url = courseObject.getString("poster");
        if (!TextUtils.isEmpty(url)) {
            // Either branch starts a new load into the same ImageView, so a recycled row never
            // keeps the old poster. An empty or missing URL falls back to the bundled drawable.
            Glide.with(context).load(url).into(viewHolder.img);
        } else {
            Glide.with(context).load(R.drawable.activity_chatu).into(viewHolder.img);
        }

        // info text view
        String description = courseObject.getString("description");
        viewHolder.infoTextView.setText(description);

        return convertView;
    }

    /**
     * Builds an activity row with title, organiser name, counters, description, poster, an
     * in-progress label, a date and a sign-up tally. It reads the same nested "object" layout as
     * the other builders, but it does not null-check "userInfo" itself and passes it straight to
     * ModelFormat.
     */
    public View getViewForActivity(int position, View convertView, ViewGroup parent) {
        ViewHolderForActivity viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_activity_fragment_list_adapter, null);
            viewHolder = new ViewHolderForActivity();
            viewHolder.titleTextView = (TextView)convertView.findViewById(R.id.title_text_view);
            viewHolder.nameTextView = (TextView)convertView.findViewById(R.id.name_text_view);
            viewHolder.viewCountTextView = (TextView)convertView.findViewById(R.id.tv_view_count);
            viewHolder.commentCountTextView = (TextView)convertView.findViewById(R.id.tv_comment_count);
            viewHolder.infoTextView = (TextView)convertView.findViewById(R.id.info_text_view);
            viewHolder.img = (ImageView)convertView.findViewById(R.id.img);
            viewHolder.statusTextView = (TextView)convertView.findViewById(R.id.tv_status);
            viewHolder.timeTextView = (TextView)convertView.findViewById(R.id.tv_time);
            viewHolder.attendCountTextView = (TextView)convertView.findViewById(R.id.tv_attend_count);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderForActivity)convertView.getTag();
        }

        JSONObject activityJSON = (JSONObject)getItem(position);
        JSONObject activity = activityJSON.getJSONObject("object");
        JSONObject userJSON = activity.getJSONObject("userInfo");

        // title
        String title = activity.getString("name");
        viewHolder.titleTextView.setText(title);

        // user name
        viewHolder.nameTextView.setText(ModelFormat.formatUserFullname(userJSON));

        // number view
        String viewCount = activity.getString("view_count");
        if (TextUtils.isEmpty(viewCount)) {
            viewHolder.viewCountTextView.setText("0");
        } else {
            viewHolder.viewCountTextView.setText(viewCount);
        }

        // comment count
        String commentCount = activity.getString("comment_count");
        if (TextUtils.isEmpty(commentCount)) {
            viewHolder.commentCountTextView.setText("0");
        } else {
            viewHolder.commentCountTextView.setText(commentCount);
        }

        // info text view
        String description = activity.getString("description");
        viewHolder.infoTextView.setText(description);

        // img
        String url = activity.getString("poster");
        if (!TextUtils.isEmpty(url)) {
            Glide.with(context).load(url).into(viewHolder.img);
        } else {
            Glide.with(context).load(R.drawable.activity_chatu).into(viewHolder.img);
        }

        // status
        String status = activity.getString("done");
        // Only done == "1" sets the in-progress label. Any other value empties it.
        if (!TextUtils.isEmpty(status) && "1".equals(status)) {
            // The label text comes from string resources, so it follows the device language, while
            // the date and tally prefixes are fixed strings.
            viewHolder.statusTextView.setText(context.getResources().getString(R.string.activity_going));
        } else {
            viewHolder.statusTextView.setText("");
        }

        // time
        String time = getActivityTimeString(activity);
        if (!TextUtils.isEmpty(time)) {
            viewHolder.timeTextView.setText("活动日期：" + time);
        }

        // attend count
        int number = activity.getInteger("number");
        int applyCount = 0;
        // apply_count is read inside a try, so a failed read leaves the count at 0. For example,
        // apply_count 12 and number 30 give "报名12 / 30名额".
        try {
            applyCount = activity.getInteger("apply_count");
        } catch (Exception e) {
            e.printStackTrace();
        }
        viewHolder.attendCountTextView.setText("报名" + applyCount + " / " + number + "名额");

        return convertView;
    }

    /**
     * Builds a gossip row from the nested "object" record: title, poster, content text, view and
     * comment counts, and post date. It has no author fields, so it has no portrait or company
     * handling.
     */
    public View getViewForGossip(int position, View convertView, ViewGroup parent) {
        ViewHolderForGossip viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_bagua_fragment_list_adapter, null);
            viewHolder = new ViewHolderForGossip();
            viewHolder.titleTextView = (TextView)convertView.findViewById(R.id.title_text_view);
            viewHolder.viewCountTextView = (TextView)convertView.findViewById(R.id.tv_view_count);
            viewHolder.commentCountTextView = (TextView)convertView.findViewById(R.id.tv_comment_count);
            viewHolder.infoTextView = (TextView)convertView.findViewById(R.id.info_text_view);
            viewHolder.img = (ImageView)convertView.findViewById(R.id.img);
            viewHolder.timeTextView = (TextView)convertView.findViewById(R.id.tv_time);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderForGossip)convertView.getTag();
        }

        JSONObject gossipJSON = (JSONObject)getItem(position);
        JSONObject gossipObject = gossipJSON.getJSONObject("object");

        // title
        String title = gossipObject.getString("name");
        viewHolder.titleTextView.setText(title);

        // poster
        String url = gossipObject.getString("poster");
        if (!TextUtils.isEmpty(url)) {
            Glide.with(context).load(url).into(viewHolder.img);
        } else {
            Glide.with(context).load(R.drawable.activity_chatu).into(viewHolder.img);
        }

        // content
        String content = gossipObject.getString("content");
        // Content is cleared explicitly when it is empty, so a recycled row drops the earlier
        // text.
        if (!TextUtils.isEmpty(content)) {
            viewHolder.infoTextView.setText(content);
        } else {
            viewHolder.infoTextView.setText("");
        }

        // number view
        String viewCount = gossipObject.getString("view_count"); // 查看
        if (TextUtils.isEmpty(viewCount)) {
            viewHolder.viewCountTextView.setText("0");
        } else {
            viewHolder.viewCountTextView.setText(viewCount);
        }

        // comment count
        String commentCount = gossipObject.getString("comment_count"); // 评论数
        if (TextUtils.isEmpty(commentCount)) {
            viewHolder.commentCountTextView.setText("0");
        } else {
            viewHolder.commentCountTextView.setText(commentCount);
        }

        // time
        viewHolder.timeTextView.setText("发帖时间：" + getActivityTimeString(gossipObject));

        return convertView;
    }

    /**
     * Builds a Q&A row. The steps match getViewForCourse, including the null handling for
     * "userInfo", but with its own layout and holder class.
     */
    public View getViewForQA(int position, View convertView, ViewGroup parent) {
        ViewHolderForQA viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_wen_fragment_list_adapter, null);
            viewHolder = new ViewHolderForQA();
            viewHolder.portraitImg = (CircleImageView)convertView.findViewById(R.id.img_portrait);
            viewHolder.nameTextView = (TextView)convertView.findViewById(R.id.tv_name);
            viewHolder.timeTextView = (TextView)convertView.findViewById(R.id.tv_time);
            viewHolder.companyTextView = (TextView)convertView.findViewById(R.id.tv_company);
            viewHolder.viewCountTextView = (TextView)convertView.findViewById(R.id.tv_view_count);
            viewHolder.commentCountTextView = (TextView)convertView.findViewById(R.id.tv_comment_count);
            viewHolder.titleTextView = (TextView)convertView.findViewById(R.id.tv_title);
            viewHolder.img = (ImageView)convertView.findViewById(R.id.img);
            viewHolder.infoTextView = (TextView)convertView.findViewById(R.id.tv_content);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderForQA)convertView.getTag();
        }

        JSONObject qaJSON = (JSONObject)getItem(position);
        JSONObject qaObject = qaJSON.getJSONObject("object");
        JSONObject userJSON = qaObject.getJSONObject("userInfo");

        // headimage and name
        if (userJSON != null) {
            UserHeadImageLoader.loadUserHeadImage(context, viewHolder.portraitImg, userJSON);
            String name = userJSON.getString("name");
            if (!TextUtils.isEmpty(name)) {
                viewHolder.nameTextView.setText(name);
            } else {
                viewHolder.nameTextView.setText("");
            }
        } else {
            // As in the course row, this clears a recycled portrait when the record has no user.
            Glide.clear(viewHolder.portraitImg);
            viewHolder.nameTextView.setText("");
        }

        // time
        viewHolder.timeTextView.setText("发帖时间：" + getActivityTimeString(qaObject));

        // companyTextView;
        String company = userJSON != null ? userJSON.getString("company") : null; // 公司名称
        if (!TextUtils.isEmpty(company)) {
            viewHolder.companyTextView.setText(company);
        } else {
            viewHolder.companyTextView.setText("");
        }

        // number view
        String viewCount = qaObject.getString("view_count"); // 查看数
        if (TextUtils.isEmpty(viewCount)) {
            viewHolder.viewCountTextView.setText("0");
        } else {
            viewHolder.viewCountTextView.setText(viewCount);
        }

        // comment count
        String commentCount = qaObject.getString("comment_count"); // 评论数
        if (TextUtils.isEmpty(commentCount)) {
            viewHolder.commentCountTextView.setText("0");
        } else {
            viewHolder.commentCountTextView.setText(commentCount);
        }

        // title
        String title = qaObject.getString("name");
        viewHolder.titleTextView.setText(title);

        // poster
        String url = qaObject.getString("poster");
        if (!TextUtils.isEmpty(url)) {
            Glide.with(context).load(url).into(viewHolder.img);
        } else {
            Glide.with(context).load(R.drawable.activity_chatu).into(viewHolder.img);
        }

        // info text view
        String description = qaObject.getString("description");
        viewHolder.infoTextView.setText(description);

        return convertView;
    }

    /**
     * Timestamp.valueOf only accepts the JDBC escape form yyyy-[m]m-[d]d hh:mm:ss[.f...] and
     * throws IllegalArgumentException otherwise. The result keeps only the date, zero-padded and
     * dot-separated, with the time of day dropped. A new SimpleDateFormat is built on each call
     * instead of being shared.
     */
    private String getActivityTimeString(JSONObject activityJSON) {
        Timestamp timestamp = Timestamp.valueOf(activityJSON.getString("time"));
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA);
        return simpleDateFormat.format(timestamp);
    }
}
