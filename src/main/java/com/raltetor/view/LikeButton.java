/*
 * Compound like control that shows an icon and a count. Changing the selected state swaps the icon
 * through Glide and switches the count colour, white when selected and red otherwise.
 */
package com.raltetor.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.raltetor.R;

import me.xiaonian.android.ioc.ContentView;
import me.xiaonian.android.ioc.ViewInject;
import me.xiaonian.android.ioc.ViewInjectUtils;

@ContentView(R.layout.view_like_button)
public class LikeButton extends LinearLayout {

    private Context context;

    @ViewInject(R.id.icon_image_view)
    ImageView iconImageView;

    @ViewInject(R.id.count_text_view)
    TextView countTextView;

    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        ViewInjectUtils.inject(context,this);
    }

    public void setCount(int count){
        countTextView.setText(""+count);
    }

    public int getCount(){
        // Parses the displayed text, so it works only once setCount or the layout has put an
        // integer there; any other text throws NumberFormatException.
        return Integer.valueOf(countTextView.getText().toString());
    }

    @Override
    public void setSelected(boolean selected) {
        // Super runs first so the view's own selected state is updated together with the icon and
        // colour.
        super.setSelected(selected);
        if(selected){
            Glide.with(context).load(R.drawable.zan_pressed).into(iconImageView);
            countTextView.setTextColor(Color.rgb(255,255,255));
        }else{
            Glide.with(context).load(R.drawable.zan_normal).into(iconImageView);
            countTextView.setTextColor(Color.rgb(226, 59, 59));
        }
    }
}
