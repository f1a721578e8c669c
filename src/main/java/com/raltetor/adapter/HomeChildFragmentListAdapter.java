/*
 * Binds a list of JSON items to RecyclerView rows, using one of four card layouts chosen by a type
 * string fixed at construction. getItemViewType maps that string to a view-type constant.
 * onCreateViewHolder inflates the matching layout into a holder that caches its child views, and
 * onBindViewHolder sends each position to the bind method for that type. Each bind method reads
 * fields from the item's nested "object", shows empty text or "0" where values are missing, and
 * picks a cover picture by position from a set of ten drawables. The data list is held by
 * reference and returned as-is by getData.
 */
package com.raltetor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.raltetor.R;
import com.raltetor.format.ModelFormat;
import com.raltetor.util.UserHeadImageLoader;
import com.raltetor.view.BaseViewHolder;
import com.raltetor.view.RecyclerViewListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class HomeChildFragmentListAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * View-type codes returned by getItemViewType. Each selects one layout and holder class in
     * onCreateViewHolder and one bind method in onBindViewHolder.
     */
    public static final int TYPE_ACTIVITY = 0;
    public static final int TYPE_QA = 1;
    public static final int TYPE_GOSSIP = 2;
    public static final int TYPE_COURSE = 3;

    /**
     * There are ten cover pictures per item type, indexed by position modulo 10 so rows cycle
     * through them. For example, row 23 uses index 3, the fourth picture, and rows 0 and 10 share
     * the first. Changing an array's length needs a matching change to the modulo in its bind
     * method.
     */
    int [] drawableIdsActivity = {R.drawable.activity_chatu_01,R.drawable.activity_chatu_02,R.drawable.activity_chatu_03,R.drawable.activity_chatu_04,R.drawable.activity_chatu_05,
            R.drawable.activity_chatu_06,R.drawable.activity_chatu_07,R.drawable.activity_chatu_08,R.drawable.activity_chatu_09,R.drawable.activity_chatu_10};

    int [] drawableIdsGossip = {R.drawable.gossip_chatu_01,R.drawable.gossip_chatu_02,R.drawable.gossip_chatu_03,R.drawable.gossip_chatu_04,R.drawable.gossip_chatu_05,
            R.drawable.gossip_chatu_06, R.drawable.gossip_chatu_07, R.drawable.gossip_chatu_08, R.drawable.gossip_chatu_09, R.drawable.gossip_chatu_10};

    int [] drawableIdsQA = {R.drawable.qa_chatu_01,R.drawable.qa_chatu_02,R.drawable.qa_chatu_03,R.drawable.qa_chatu_04,R.drawable.qa_chatu_05,
            R.drawable.qa_chatu_06, R.drawable.qa_chatu_07, R.drawable.qa_chatu_08, R.drawable.qa_chatu_09, R.drawable.qa_chatu_10};

    int [] drawableIdsCourses = {R.drawable.courses_chatu_01,R.drawable.courses_chatu_02,R.drawable.courses_chatu_03,R.drawable.courses_chatu_04,R.drawable.courses_chatu_05,
            R.drawable.courses_chatu_06, R.drawable.courses_chatu_07, R.drawable.courses_chatu_08, R.drawable.courses_chatu_09, R.drawable.courses_chatu_10};

    /**
     * Stored as passed, not copied. getItemCount and every bind method read this same list, so
     * each item needs a nested "object" by the time it is bound.
     */
    private List<JSONObject> data;
    /**
     * Matched against four fixed keys in getItemViewType, and it applies to every row at once.
     */
    private String type;
    private Context context;
    /**
     * Handed to every holder through the BaseViewHolder constructor.
     */
    private RecyclerViewListener recyclerViewListener;

    public HomeChildFragmentListAdapter(Context context, String type, List<JSONObject> data, RecyclerViewListener recyclerViewListener) {
        this.context = context;
        this.data = data;
        this.type = type;
        this.recyclerViewListener = recyclerViewListener;
    }

    @Override
    public long getItemId(int position) {
        // Defers to RecyclerView's default, which reports no stable id for any row.
        return super.getItemId(position);
    }


    @Override
    public int getItemCount() {
        // Every JSON item in the list becomes one row.
        return data.size();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = null;
        switch (viewType) {
            case TYPE_ACTIVITY:
                // Inflating with attachToRoot false lets the parent supply layout parameters,
                // while RecyclerView attaches the view itself later.
                View activityView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.view_activity_fragment_list_adapter, parent, false);
                holder = new ViewHolderForActivity(activityView, recyclerViewListener);
                break;
            case TYPE_QA:
                View questionView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.view_wen_fragment_list_adapter, parent, false);
                holder = new ViewHolderForQA(questionView, recyclerViewListener);
                break;
            case TYPE_GOSSIP:
                View gossipView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.view_bagua_fragment_list_adapter, parent, false);
                holder = new ViewHolderForGossip(gossipView, recyclerViewListener);
                break;
            case TYPE_COURSE:
                View courseView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.view_course_fragment_list_adapter, parent, false);
                holder = new ViewHolderForCourse(courseView, recyclerViewListener);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // All rows share one view type, so the holder passed in was built by the matching case in
        // onCreateViewHolder, and the cast below fits it.
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_ACTIVITY:
                onBindForActivity(position, (ViewHolderForActivity) holder);
                break;
            case TYPE_QA:
                onBindForQA(position, (ViewHolderForQA) holder);
                break;
            case TYPE_GOSSIP:
                onBindForGossip(position, (ViewHolderForGossip) holder);
                break;
            case TYPE_COURSE:
                onBindForCourse(position, (ViewHolderForCourse) holder);
                break;
            default:
                break;
        }
    }

    // Every item in the list shares the view type given by the adapter's type
    @Override
    public int getItemViewType(int position) {
        switch (type) {
            case "activity":
                return TYPE_ACTIVITY;
            case "qa":
                return TYPE_QA;
            case "gossip":
                return TYPE_GOSSIP;
            case "courses":
                return TYPE_COURSE;
        }
        return -1;
    }

    public void onBindForCourse(int position, ViewHolderForCourse viewHolder){
        // The item fields sit under "object". The author details are optional under "userInfo",
        // and the avatar, name and company are left empty when that is absent.
        JSONObject json = data.get(position).getJSONObject("object");
        JSONObject userJSON = json.getJSONObject("userInfo");
        if (userJSON != null) {
            // The avatar is loaded only when userInfo is present. The else branch clears it
            // instead.
            UserHeadImageLoader.loadUserHeadImage(context, viewHolder.portraitImg, userJSON);

            String name = userJSON.getString("name");
            String lastName = userJSON.getString("lastname");
            // The family name comes first with no separator. When either part is empty, the name
            // is left empty.
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(lastName)){
                // For example, lastname "A" and name "B" give "AB".
                viewHolder.nameTextView.setText(lastName + name);
            } else {
                viewHolder.nameTextView.setText("");
            }

            String company = userJSON.getString("company");
            if (!TextUtils.isEmpty(company)){
                viewHolder.companyTextView.setText(company);
            } else {
                viewHolder.companyTextView.setText("");
            }
        } else {
            // Clearing cancels any pending load and removes a picture that a recycled holder may
            // still show from an earlier row. This keeps one author's avatar from appearing on
            // another author's card.
            Glide.clear(viewHolder.portraitImg);
            viewHolder.nameTextView.setText("");
            viewHolder.companyTextView.setText("");
        }

        // The date comes from create_time. See getCoursesTimeString for the accepted format and
        // what happens when the value is bad.
        viewHolder.timeTextView.setText("发帖时间：" + getCoursesTimeString(json));

        // A missing or empty count shows as "0". Any non-empty string is shown as is, with no
        // check that it is numeric.
        String viewCount = json.getString("view_count");
        if (TextUtils.isEmpty(viewCount)) {
            viewHolder.viewCountTextView.setText("0");
        } else {
            viewHolder.viewCountTextView.setText(viewCount);
        }

        String commentCount = json.getString("comment_count");
        if (TextUtils.isEmpty(commentCount)) {
            viewHolder.commentCountTextView.setText("0");
        } else {
            viewHolder.commentCountTextView.setText(commentCount);
        }

        String title = json.getString("name");
        viewHolder.titleTextView.setText(title);

        // Only position modulo 10 selects the picture, so the same ten images repeat down a long
        // list.
        Glide.with(context)
                .load( drawableIdsCourses[position % 10])
                .into(viewHolder.img);

        String description = json.getString("description");
        viewHolder.infoTextView.setText(description);
    }

    public void onBindForActivity(int position, ViewHolderForActivity viewHolder) {
        JSONObject json = data.get(position).getJSONObject("object");
        JSONObject userJSON = json.getJSONObject("userInfo");
        String title = json.getString("name");
        viewHolder.titleTextView.setText(title);
        if (userJSON != null) {
            // Unlike the QA and course rows, the activity card builds the full name through
            // ModelFormat.formatUserFullname, adds a label prefix and loads no avatar.
            viewHolder.nameTextView.setText("发起人：" + ModelFormat.formatUserFullname(userJSON));
        } else {
            viewHolder.nameTextView.setText("");
        }
        String viewCount = json.getString("view_count");
        if (TextUtils.isEmpty(viewCount)) {
            viewHolder.viewCountTextView.setText("0");
        } else {
            viewHolder.viewCountTextView.setText(viewCount);
        }

        String commentCount = json.getString("comment_count");
        if (TextUtils.isEmpty(commentCount)) {
            viewHolder.commentCountTextView.setText("0");
        } else {
            viewHolder.commentCountTextView.setText(commentCount);
        }

        String description = json.getString("description");
        // The description is set without an empty check, so a missing value shows no text.
        viewHolder.infoTextView.setText(description);

        Glide.with(context)
                .load(drawableIdsActivity[position % 10])
                .into(viewHolder.img);

        String status = json.getString("done");
        // Only the exact string "1" sets the status text. Any other value, or a missing one,
        // empties it.
        if(!TextUtils.isEmpty(status) && "1".equals(status)){
            viewHolder.statusTextView.setText(context.getResources().getString(R.string.activity_going));
        } else {
            viewHolder.statusTextView.setText("");
        }

        // getActivityTimeString returns either a formatted date or its fallback text, so the label
        // is set whenever that helper returns normally.
        String time = getActivityTimeString(json);
        if(!TextUtils.isEmpty(time)){
            viewHolder.timeTextView.setText("活动日期：" + time);
        }

        int number = json.getInteger("number");
        int applyCount;
        // Any exception here falls back to 0 so the row still shows a count. That includes
        // unboxing a missing apply_count, or a value fastjson cannot convert to an integer.
        try {
            applyCount = json.getInteger("apply_count");
        } catch (Exception e) {
            e.printStackTrace();
            applyCount = 0;
        }

        // For example, apply_count 12 and number 30 produce "报名12 / 30名额".
        viewHolder.attendCountTextView.setText("报名" + applyCount + " / " + number + "名额");
    }

    public void onBindForGossip(int position, ViewHolderForGossip viewHolder) {
        // Gossip rows carry no author block, so no avatar, name or company is bound.
        JSONObject json = data.get(position).getJSONObject("object");

        String title = json.getString("name");
        viewHolder.titleTextView.setText(title);

        Glide.with(context)
                .load(drawableIdsGossip[position % 10] )
                .into(viewHolder.img);

        String content = json.getString("content");
        // Gossip rows show "content" rather than "description"; an empty one shows nothing.
        if(!TextUtils.isEmpty(content)){
            viewHolder.infoTextView.setText(content);
        } else {
            viewHolder.infoTextView.setText("");
        }

        String viewCount = json.getString("view_count");
        if (TextUtils.isEmpty(viewCount)) {
            viewHolder.viewCountTextView.setText("0");
        } else {
            viewHolder.viewCountTextView.setText(viewCount);
        }

        String commentCount = json.getString("comment_count");
        if (TextUtils.isEmpty(commentCount)) {
            viewHolder.commentCountTextView.setText("0");
        } else {
            viewHolder.commentCountTextView.setText(commentCount);
        }

        // Gossip dates are read from the "time" key rather than create_time.
        viewHolder.timeTextView.setText("发帖时间：" + getGossipTimeString(json));
    }

    public void onBindForQA(int position, ViewHolderForQA viewHolder) {
        // Author handling matches the course rows. The name is lastname followed by name with no
        // separator, and without userInfo the avatar load is cleared and the name and company are
        // emptied.
        JSONObject json = data.get(position).getJSONObject("object");
        JSONObject userJSON = json.getJSONObject("userInfo");
        if (userJSON != null) {
            UserHeadImageLoader.loadUserHeadImage(context, viewHolder.portraitImg, userJSON);

            String name = userJSON.getString("name");
            String lastName = userJSON.getString("lastname");
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(lastName)){
                viewHolder.nameTextView.setText(lastName + name);
            } else {
                viewHolder.nameTextView.setText("");
            }

            String company = userJSON.getString("company");
            if (!TextUtils.isEmpty(company)){
                viewHolder.companyTextView.setText(company);
            } else {
                viewHolder.companyTextView.setText("");
            }
        } else {
            Glide.clear(viewHolder.portraitImg);
            viewHolder.nameTextView.setText("");
            viewHolder.companyTextView.setText("");
        }

        // As with courses, the label and date are set on every bind, so recycled holders never
        // keep an older row's date.
        viewHolder.timeTextView.setText("发帖时间：" + getQATimeString(json));

        String viewCount = json.getString("view_count");
        if (TextUtils.isEmpty(viewCount)) {
            viewHolder.viewCountTextView.setText("0");
        } else {
            viewHolder.viewCountTextView.setText(viewCount);
        }

        String commentCount = json.getString("comment_count");
        if (TextUtils.isEmpty(commentCount)) {
            viewHolder.commentCountTextView.setText("0");
        } else {
            viewHolder.commentCountTextView.setText(commentCount);
        }

        String title = json.getString("name");
        viewHolder.titleTextView.setText(title);

        Glide.with(context)
                .load( drawableIdsQA[position % 10])
                .into(viewHolder.img);

        String description = json.getString("description");
        viewHolder.infoTextView.setText(description);
    }

    /**
     * The fallback text is returned only when the object itself is null. Otherwise create_time
     * must be in JDBC timestamp form, yyyy-[m]m-[d]d hh:mm:ss[.f...]. A missing or malformed value
     * makes Timestamp.valueOf throw IllegalArgumentException, which propagates out of the bind
     * call. The output keeps only the date, with dots between year, month and day, so the time of
     * day is dropped.
     */
    private String getActivityTimeString(JSONObject json){
        String timeString = "未知";
        if (json == null){
            return timeString;
        }

        Timestamp timestamp = Timestamp.valueOf(json.getString("create_time"));
        // The formatter is built on each call, so no formatter state is shared between binds.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA);
        return dateFormat.format(timestamp);
    }

    /**
     * Parses and formats exactly as getActivityTimeString does, also from create_time, with the
     * same null fallback and the same failure on a malformed value.
     */
    private String getQATimeString(JSONObject json){
        String timeString = "未知";
        if (json == null){
            return timeString;
        }

        Timestamp timestamp = Timestamp.valueOf(json.getString("create_time"));
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA);
        return dateFormat.format(timestamp);
    }

    /**
     * Identical to getQATimeString, used for course rows. It reads create_time and returns only
     * the date part.
     */
    private String getCoursesTimeString(JSONObject json){
        String timeString = "未知";
        if (json == null){
            return timeString;
        }

        Timestamp timestamp = Timestamp.valueOf(json.getString("create_time"));
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA);
        return dateFormat.format(timestamp);
    }

    /**
     * Reads the "time" key instead of create_time. The same timestamp form is required, and the
     * same date-only output is produced.
     */
    private String getGossipTimeString(JSONObject json){
        String timeString = "未知";
        if (json == null){
            return timeString;
        }

        Timestamp timestamp = Timestamp.valueOf(json.getString("time"));
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA);
        return dateFormat.format(timestamp);
    }

    /**
     * Returns the adapter's live list, not a copy. Edits made through it are read on the next
     * bind, but RecyclerView only re-lays out rows after the adapter is notified.
     */
    public List<JSONObject> getData() {
        return data;
    }

    /**
     * Looks up the activity card's child views once, when the holder is created, so
     * onBindForActivity can set them without repeated findViewById calls. Each id must exist in
     * view_activity_fragment_list_adapter, or the matching field stays null.
     */
    private class ViewHolderForActivity extends BaseViewHolder{

        TextView titleTextView;
        TextView nameTextView;
        TextView viewCountTextView;
        TextView commentCountTextView;
        TextView infoTextView;
        ImageView img;
        TextView statusTextView;
        TextView timeTextView;
        TextView attendCountTextView;

        public ViewHolderForActivity(View itemView, RecyclerViewListener recyclerViewListener) {
            super(itemView, recyclerViewListener);

            titleTextView = (TextView) itemView.findViewById(R.id.title_text_view);
            nameTextView = (TextView) itemView.findViewById(R.id.name_text_view);
            viewCountTextView = (TextView) itemView.findViewById(R.id.tv_view_count);
            commentCountTextView = (TextView) itemView.findViewById(R.id.tv_comment_count);
            infoTextView = (TextView) itemView.findViewById(R.id.info_text_view);
            img = (ImageView) itemView.findViewById(R.id.img);
            statusTextView = (TextView) itemView.findViewById(R.id.tv_status);
            timeTextView = (TextView) itemView.findViewById(R.id.tv_time);
            attendCountTextView = (TextView) itemView.findViewById(R.id.tv_attend_count);
        }
    }

    /**
     * Holds only title, picture, text, counts and time, matching what onBindForGossip sets. There
     * are no author views in this layout.
     */
    private class ViewHolderForGossip extends BaseViewHolder{

        TextView titleTextView;
        TextView viewCountTextView;
        TextView commentCountTextView;
        TextView infoTextView;
        ImageView img;
        TextView timeTextView;

        public ViewHolderForGossip(View itemView, RecyclerViewListener recyclerViewListener) {
            super(itemView, recyclerViewListener);

            titleTextView = (TextView) itemView.findViewById(R.id.title_text_view);
            viewCountTextView = (TextView) itemView.findViewById(R.id.tv_view_count);
            commentCountTextView = (TextView) itemView.findViewById(R.id.tv_comment_count);
            infoTextView = (TextView) itemView.findViewById(R.id.info_text_view);
            img = (ImageView) itemView.findViewById(R.id.img);
            timeTextView = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }

    /**
     * The QA and course holders look up the same id names, so both layouts must define
     * img_portrait, tv_name, tv_company, tv_title and tv_content for their cards to bind.
     */
    private class ViewHolderForQA extends BaseViewHolder{

        CircleImageView portraitImg;
        TextView nameTextView;
        TextView timeTextView;
        TextView companyTextView;
        TextView viewCountTextView;
        TextView commentCountTextView;
        TextView titleTextView;
        ImageView img;
        TextView infoTextView;

        public ViewHolderForQA(View itemView, RecyclerViewListener recyclerViewListener) {
            super(itemView, recyclerViewListener);

            portraitImg = (CircleImageView) itemView.findViewById(R.id.img_portrait);
            nameTextView = (TextView) itemView.findViewById(R.id.tv_name);
            timeTextView = (TextView) itemView.findViewById(R.id.tv_time);
            companyTextView = (TextView) itemView.findViewById(R.id.tv_company);
            viewCountTextView = (TextView) itemView.findViewById(R.id.tv_view_count);
            commentCountTextView = (TextView) itemView.findViewById(R.id.tv_comment_count);
            titleTextView = (TextView) itemView.findViewById(R.id.tv_title);
            img = (ImageView) itemView.findViewById(R.id.img);
            // The body text here is tv_content, while the activity and gossip layouts use
            // info_text_view for the same role.
            infoTextView = (TextView) itemView.findViewById(R.id.tv_content);
        }
    }

    /**
     * Same fields and ids as the QA holder, looked up in the course layout. onBindForCourse fills
     * them with the same author rules as onBindForQA.
     */
    private class ViewHolderForCourse extends BaseViewHolder{

        CircleImageView portraitImg;
        TextView nameTextView;
        TextView timeTextView;
        TextView companyTextView;
        TextView viewCountTextView;
        TextView commentCountTextView;
        TextView titleTextView;
        ImageView img;
        TextView infoTextView;

        public ViewHolderForCourse(View itemView, RecyclerViewListener recyclerViewListener) {
            super(itemView, recyclerViewListener);

            portraitImg = (CircleImageView) itemView.findViewById(R.id.img_portrait);
            nameTextView = (TextView) itemView.findViewById(R.id.tv_name);
            timeTextView = (TextView) itemView.findViewById(R.id.tv_time);
            companyTextView = (TextView) itemView.findViewById(R.id.tv_company);
            viewCountTextView = (TextView) itemView.findViewById(R.id.tv_view_count);
            commentCountTextView = (TextView) itemView.findViewById(R.id.tv_comment_count);
            titleTextView = (TextView) itemView.findViewById(R.id.tv_title);
            img = (ImageView) itemView.findViewById(R.id.img);
            infoTextView = (TextView) itemView.findViewById(R.id.tv_content);
        }
    }
}
