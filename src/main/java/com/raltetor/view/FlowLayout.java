/*
 * A ViewGroup that places its visible children in rows, wrapping when the next child plus the
 * horizontal spacing would pass the width inside padding. onMeasure and onLayout walk the children
 * in the same order with the same wrap test, so the measured height covers the rows that layout
 * produces. GONE children are skipped in both and take no space.
 */
package com.raltetor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right, starting a new line when the next one no longer fits.
 * Spacings are in pixels.
 */
public class FlowLayout extends ViewGroup {

    private int horizontalSpacing;
    private int verticalSpacing;

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHorizontalSpacing(float pixelSize) {
        horizontalSpacing = (int) pixelSize;
        requestLayout();
    }

    public void setVerticalSpacing(float pixelSize) {
        verticalSpacing = (int) pixelSize;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // An UNSPECIFIED width has no limit, so all children stay on one line; otherwise the limit
        // is the spec size minus horizontal padding.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();

        int lineWidth = 0, lineHeight = 0, usedWidth = 0, usedHeight = 0;
        boolean lineStarted = false;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // A child that starts a line never wraps, so one wider than maxWidth gets its own line
            // instead of an empty line before it. Example: maxWidth 100, spacing 10, widths 40,
            // 40, 30: 40+10+40=90 fits, 90+10+30=130 does not, so the third child opens line two.
            if (lineStarted && lineWidth + horizontalSpacing + w > maxWidth) {
                usedHeight += lineHeight + verticalSpacing;
                lineWidth = 0;
                lineHeight = 0;
                lineStarted = false;
            }
            // Spacing goes only between children on a line, never before the first.
            lineWidth += (lineStarted ? horizontalSpacing : 0) + w;
            lineHeight = Math.max(lineHeight, h);
            usedWidth = Math.max(usedWidth, lineWidth);
            lineStarted = true;
        }
        // The wrap step adds a line's height only when the next line begins, so the last line is
        // added here; with no visible children this adds 0.
        usedHeight += lineHeight;

        // resolveSize keeps an EXACTLY size, caps the content size at an AT_MOST size, and
        // otherwise uses the content size plus padding.
        int width = resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(usedHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int right = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // Here x minus paddingLeft equals the line width plus one spacing, so this is the
            // onMeasure test in screen coordinates, and a child at a line start is never moved
            // down.
            if (x > getPaddingLeft() && x + w > right) {
                x = getPaddingLeft();
                y += lineHeight + verticalSpacing;
                lineHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + horizontalSpacing;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
