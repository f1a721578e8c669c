/*
 * An ItemDecoration that reserves a strip under every row in getItemOffsets and paints it in
 * onDraw, so the line fills the gap instead of covering the row.
 */
package com.raltetor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** A thin light-grey line under each row of a vertical list. */
public class RecyclerViewItemDivider extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final int height;

    public RecyclerViewItemDivider(Context context) {
        paint.setColor(0xffe5e5e5);
        // The density is truncated to whole pixels: 1.5 gives 1 and 3.0 gives 3, while the max
        // keeps at least 1 pixel on densities below 1.
        height = Math.max(1, (int) context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, height);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Starts below the row's bottom margin, where the reserved offset begins, and spans
            // the list's width inside its horizontal padding.
            int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
            c.drawRect(left, top, right, top + height, paint);
        }
    }
}
