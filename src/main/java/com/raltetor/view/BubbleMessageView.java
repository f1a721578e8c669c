/*
 * Draws a chat bubble behind a line of text, with a small triangular tail on the left or right.
 * setText picks colours for the side, then posts work that runs after the text view has been laid
 * out and its size is known. That work sizes a custom background view and inserts it at child
 * index 0, so it draws beneath the text. The background view builds one closed outline of straight
 * edges and quarter arcs from the outer view's radius, tail size, side and colour fields, so those
 * must be set before it is constructed.
 */
package com.raltetor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltetor.R;
import com.raltetor.util.DensityUtil;

import me.xiaonian.android.ioc.ContentView;
import me.xiaonian.android.ioc.ViewInject;
import me.xiaonian.android.ioc.ViewInjectUtils;

@ContentView(R.layout.view_bubble_message)
public class BubbleMessageView extends RelativeLayout{

    @ViewInject(R.id.text_view)
    TextView contentTextView;

    public enum SIDE{LEFT,RIGHT};

    /**
     * These are assigned by setText and its posted runnable, then read by BgView when it is built.
     */
    int bgColor;
    int textColor;
    int radius;
    int blockW;
    int blockH;

    SIDE side = SIDE.RIGHT;

    BgView bgView;

    public BubbleMessageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs,defStyleAttr);
        ViewInjectUtils.inject(getContext(),this);
    }

    public BubbleMessageView(Context context) {
        this(context,null);
    }

    public BubbleMessageView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    /**
     * LEFT gives a white bubble with gray text; any other side gives red with white text.
     */
    public void setText(String content, SIDE side){
        this.side=side;
        if(side==SIDE.LEFT){
            bgColor=0xffffffff;
            textColor=Color.rgb(0x55,0x55,0x55);
        }else{
            bgColor=0xffff0000;
            textColor=0xffffffff;
        }

        contentTextView.setText(content);
        contentTextView.setTextColor(textColor);

        // Posting defers measurement until after layout; reading getWidth directly here could
        // return zero on a freshly filled view.
        contentTextView.post(new Runnable() {
            @Override
            public void run() {
                Context cxt = getContext();
                blockW = DensityUtil.dip2px(cxt,8);
                blockH = DensityUtil.dip2px(cxt,20);

                radius = DensityUtil.dip2px(cxt,8);
                // The background is wider than the text by the tail width; for example, where 8dp
                // is 8px, a 100x40 text gives a 108x40 background.
                int w = contentTextView.getWidth()+blockW;
                int h = contentTextView.getHeight();
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w,h);
                params.leftMargin = DensityUtil.dip2px(cxt,10);
                // For a left tail the margin shrinks by blockW, so the tail sticks out left of the
                // text while the body stays under it.
                params.leftMargin = side==SIDE.LEFT?params.leftMargin-blockW:params.leftMargin;

                // Replace the previously added background view
                if(BubbleMessageView.this.getChildCount()>1){
                    BubbleMessageView.this.removeViewAt(0);
                }

                bgView = new BgView(cxt, w, h);
                BubbleMessageView.this.bgView.setLayoutParams(params);

                // Index 0 puts the background first in drawing order, behind the text view.
                addView(bgView, 0);
            }
        });

    }

    private class BgView extends View{
        Paint paint;
        int mWidth;
        int mHeight;

        Path bodyPath;

        Paint borderPaint;

        public BgView(Context context, int w, int h){
            super(context);
            this.mWidth=w;
            this.mHeight=h;
            init();
        }

        private void init(){
            paint = new Paint();
            paint.setColor(bgColor);
            paint.setAntiAlias(true);

            borderPaint = new Paint();
            borderPaint.setColor(Color.GRAY);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(1);
            borderPaint.setAntiAlias(true);

            bodyPath=initBodyPath();
        }

        /**
         * Traces the outline clockwise from the top-left corner. For a left bubble, offsetx shifts
         * the body right by the tail width so the tail fits in x from 0 to blockW. With blockW 8,
         * blockH 20, radius 8 and a 108-wide view, a right bubble has a 100-wide body and its tail
         * runs from (100,8) to (108,28) to (100,28).
         */
        private Path initBodyPath(){
            int offsetx = side==SIDE.LEFT?blockW:0;
            int offsety = 0;
            int w = mWidth-blockW;
            int h = mHeight;
            Path path = new Path();
            path.moveTo(radius+offsetx, offsety);
            path.lineTo(offsetx+w-radius , offsety);
            pathRadius(path, offsetx + w - radius * 2, offsety, radius, RT);
            path.lineTo(offsetx + w, offsety + radius);

            // The right tail is inserted on the right edge, just below the top-right corner.
            if(side==SIDE.RIGHT) {
                path.lineTo(offsetx + w + blockW, offsety + radius + blockH);
                path.lineTo(offsetx + w, offsety + radius + blockH);
            }

            path.lineTo(offsetx + w, offsety + h - radius);
            pathRadius(path, offsetx + w - radius * 2, offsety + h - radius * 2, radius, RB);
            path.lineTo(offsetx + w - radius, offsety + h);
            path.lineTo(radius + offsetx, offsety + h);
            pathRadius(path, offsetx + 0, offsety + h - radius * 2, radius, LB);
            path.lineTo(offsetx, offsety + h - radius);

            // The left tail mirrors it while the path climbs the left edge: with offsetx 8 it goes
            // (8,28) to (0,8), then back to (8,8).
            if(side==SIDE.LEFT) {
                path.lineTo(offsetx, offsety + radius + blockH);
                path.lineTo(offsetx - blockW, offsety + radius);
            }

            path.lineTo(offsetx, offsety + radius);
            pathRadius(path, offsetx + 0, offsety + 0, radius, LT);
            path.lineTo(offsetx + radius, offsety + 0);
            path.close();

            return path;
        }

        /**
         * Corner selectors for pathRadius; an unknown value leaves both angles at 0 and gives an
         * empty arc.
         */
        public static final int LT=0x0001;
        public static final int RT=0x0002;
        public static final int RB=0x0003;
        public static final int LB=0x0004;

        /**
         * arcTo uses the oval bounded by the 2*radius square at (x, y), with Android angles in
         * degrees clockwise from the positive x axis, so RT sweeps from the top point at -90 to
         * the right point at 0.
         */
        private void pathRadius(Path path, float x, float y, int radius,int direction){
            float startangle=0;
            int sweepangle=0;
            switch (direction){
                case LT:
                    startangle=180;
                    sweepangle=90;
                    break;
                case RT:
                    startangle=-90;
                    sweepangle=90;
                    break;
                case RB:
                    startangle=0;
                    sweepangle=90;
                    break;
                case LB:
                    startangle=90;
                    sweepangle=90;
                    break;
            }

            path.arcTo(new RectF(x, y, x + radius * 2, y + radius * 2), startangle, sweepangle);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // The path is built once in the constructor, so a new size or side needs a new BgView,
            // which setText's runnable creates.
            canvas.drawPath(bodyPath, paint);
        }
    }
}
