/*
 * Row of MAX_SCORE star images that shows or takes a rating. The stars are created in code inside
 * the injected container. When scoring is enabled, a tap turns the star's position into a score
 * from 1 to 5, repaints through setScore and reports the score to the listener. Calling setScore
 * alone only repaints and never notifies the listener.
 */
package com.raltetor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltetor.R;
import com.raltetor.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

import me.xiaonian.android.ioc.ContentView;
import me.xiaonian.android.ioc.ViewInject;
import me.xiaonian.android.ioc.ViewInjectUtils;

@ContentView(R.layout.view_score)
public class ScoreView extends LinearLayout{

    List<ImageView> starViews = new ArrayList<>();

    @ViewInject(R.id.star_container)
    LinearLayout starContainer;

    @ViewInject(R.id.tip_text_view)
    TextView tipTextView;

    private boolean scoreEnabled;

    private int score = 0;
    public  static final int MAX_SCORE =5;

    private OnScoreListener onScoreListener;

    /**
     * One shared listener serves every star, so it finds the tapped star by reference in
     * starViews; a view not in that list would give 0.
     */
    private View.OnClickListener starOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps are ignored until setScoreEnabled(true) is called, so by default the view only
            // displays a score.
            if(scoreEnabled){
                int score=0;
                for(int i =0;i<starViews.size();i++){
                    if(starViews.get(i)==v){
                        // The third star sits at index 2, which gives a score of 3.
                        score=i+1;
                        break;
                    }
                }
                setScore(score);

                if(onScoreListener!=null){
                    onScoreListener.onScore(score);
                }
            }
        }
    };

    public ScoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewInjectUtils.inject(context,this);
        init();
    }

    private void init() {
        int len = DensityUtil.dip2px(getContext(),30);
        for(int i = 0 ; i < MAX_SCORE; i++){
            // Each star gets a square 30dp in pixels plus 5px side margins; weight 1 spreads any
            // leftover width among the stars.
            LinearLayout.LayoutParams params = new LayoutParams(len, len);
            params.weight=1;
            params.leftMargin=5;
            params.rightMargin=5;
            ImageView imageView = new ImageView(getContext());
            imageView.setLayoutParams(params);
            imageView.setImageResource(R.drawable.star_empty);
            imageView.setOnClickListener(starOnClickListener);
            starContainer.addView(imageView);
            starViews.add(imageView);
        }
    }

    public void setScoreEnabled(boolean enable){
        this.scoreEnabled=enable;
    }

    public void setTip(String val){
        if(tipTextView!=null){
            tipTextView.setText(val);
        }
    }

    public void setOnScoreListener(OnScoreListener onScoreListener) {
        this.onScoreListener = onScoreListener;
    }

    public void setScore(int score){
        this.score=score;
        for(int i = 0 ; i < MAX_SCORE; i++){
            int starRes = R.drawable.star_empty;
            // Stars with an index below the score are full: a score of 3 fills indices 0 to 2,
            // values above 5 fill all and 0 or less fill none.
            if(i<score){
                starRes=R.drawable.star_full;
            }

            starViews.get(i).setImageResource(starRes);
        }
    }

    public interface OnScoreListener{
        public void onScore(int score);
    }
}
