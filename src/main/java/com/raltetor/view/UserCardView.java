/*
 * Card that fills a user's avatar, name, title line and tag chips from a JSON object. setUserJSON
 * stores the object and redraws everything in one pass, so each call fully replaces the previous
 * user's content.
 */
package com.raltetor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.raltetor.R;

import me.xiaonian.android.ioc.ContentView;
import me.xiaonian.android.ioc.ViewInject;
import me.xiaonian.android.ioc.ViewInjectUtils;

@ContentView(R.layout.view_user_card)
public class UserCardView extends LinearLayout{

    private Context context;

    @ViewInject(R.id.head_image_view)
    ImageView headImageView;

    @ViewInject(R.id.name_text_view)
    TextView nameTextView;

    @ViewInject(R.id.sex_image_view)
    ImageView sexImageView;

    @ViewInject(R.id.title_text_view)
    TextView titleTextView;

    @ViewInject(R.id.tag_container)
    FlowLayout tagContainer;
    private JSONObject userJSON;

    public UserCardView(Context context) {
        this(context, null);
    }

    public UserCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        ViewInjectUtils.inject(context,this);
        initUI();
    }

    public void setUserJSON(JSONObject userJSON){
        this.userJSON=userJSON;
        fillInfo();
    }

    private void fillInfo(){
        // Expects "name", "company", "position", "head_key" and a "tags" array; the title joins
        // company and position with a comma, so company "A" and position "B" give "A, B".
        nameTextView.setText(userJSON.getString("name"));
        titleTextView.setText(userJSON.getString("company")+", "+userJSON.getString("position"));
        String headKey = userJSON.getString("head_key");


        // A null or empty head key falls back to the bundled default avatar instead of building an
        // image URL.
        if(headKey!=null && headKey.length()>0){
            String url = "http://images.example/"+headKey;
            Glide.with(context).load(url).into(headImageView);
        }else{
            Glide.with(context).load(R.drawable.default_user_head).into(headImageView);
        }

        // Clearing first stops a previous user's tags from piling up when the card is reused.
        tagContainer.removeAllViews();

        JSONArray tagArray = userJSON.getJSONArray("tags");

        // Elements must be strings, since they are copied into a String array before one chip is
        // made per tag.
        String[] tags = tagArray.toArray(new String[]{});
        for(String tag:tags){
            TextView tagTextView = new TextView(context);
            tagTextView.setText(tag);
            tagTextView.setTextColor(0xffff0000);
            tagTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_bg));
            tagContainer.addView(tagTextView);
        }
    }

    private void initUI(){
        // Same chip spacing as the tag container in AddTagsView.
        tagContainer.setHorizontalSpacing(18);
        tagContainer.setVerticalSpacing(12);
    }
}
