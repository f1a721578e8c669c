/*
 * Lets the user build a list of distinct tag strings, each shown as a chip in a flow layout. The
 * add button starts a picker Activity for a result and passes any preset tag array to it as a JSON
 * string. The host Activity receives that result and feeds picked tags back through addTag. Each
 * chip's click listener removes the same string from both the list and the container, which keeps
 * the two in step.
 */
package com.raltetor.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.raltetor.R;
import com.raltetor.activity.PickTagActivity;
import com.raltetor.common.ui.Alert;

import java.util.ArrayList;
import java.util.List;

import me.xiaonian.android.ioc.ContentView;
import me.xiaonian.android.ioc.ViewInject;
import me.xiaonian.android.ioc.ViewInjectUtils;
import me.xiaonian.android.ioc.event.OnClick;

@ContentView(R.layout.view_add_tags)
public class AddTagsView extends RelativeLayout{
    private Context context;

    @ViewInject(R.id.tag_container)
    FlowLayout tagContainer;

    @ViewInject(R.id.add_button)
    View addButton;

    /**
     * Holds one entry per chip view; getTags returns this live list, not a copy.
     */
    private List<String> tags = new ArrayList<>();
    private JSONArray tagArray;

    public AddTagsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Injection must run before the spacing calls because it is what fills tagContainer.
        ViewInjectUtils.inject(context,this);

        tagContainer.setHorizontalSpacing(18);
        tagContainer.setVerticalSpacing(12);

    }

    public List<String> getTags(){
        return tags;
    }
    public void setTagArray(JSONArray array){
        tagArray=array;
    }

    /**
     * Duplicates are rejected by string equality with an info alert, so adding "java" twice leaves
     * a single chip.
     */
    public void addTag(String tag){
        if(!this.tags.contains(tag)) {
            TextView tagTextView = new TextView(context);
            tagTextView.setText(tag);
            tagTextView.setTextColor(Color.parseColor("#323232"));
            tagTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_bg_black));
            tagContainer.addView(tagTextView);
            tagTextView.setOnClickListener(new OnTagViewClickListener(tagTextView));
            tags.add(tag);
        }else{
            Alert.info("标签已存在");
        }
    }

    @OnClick(R.id.add_button)
    public void pickTag(View view){
        // The context must be an Activity, because the picker is started for a result and the
        // reply arrives in that Activity's onActivityResult under the fixed request code below.
        Intent intent = new Intent(getContext(), PickTagActivity.class);

        if(tagArray!=null){
            intent.putExtra("tags",tagArray.toJSONString());
        }

        ((Activity)context).startActivityForResult(intent, 34944);
    }

    private class OnTagViewClickListener implements OnClickListener{

        View tagView;

        public OnTagViewClickListener(View view){
            this.tagView=view;
        }

        @Override
        public void onClick(View v) {
            // The tag is looked up by the chip's current text, which is the exact string addTag
            // stored.
            TextView textView = (TextView)tagView;
            String tag = textView.getText().toString();
            tags.remove(tag);
            tagContainer.removeView(tagView);
        }
    }
}
