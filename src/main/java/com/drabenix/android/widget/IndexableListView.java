package com.drabenix.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * A ListView with an index bar down its right edge: the sections of its adapter (a SectionIndexer,
 * e.g. the index letters) are listed there, and touching or sliding over one jumps to it.
 * setFastScrollEnabled(true) shows the bar.
 */
public class IndexableListView extends ListView {

    private boolean indexEnabled;
    private int touchedSection = -1;
    private Paint paint;
    private float density;

    public IndexableListView(Context context) {
        super(context);
        init();
    }

    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        density = getResources().getDisplayMetrics().density;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void setFastScrollEnabled(boolean enabled) {
        // May be called from the superclass constructor, before init().
        indexEnabled = enabled;
        invalidate();
    }

    @Override
    public boolean isFastScrollEnabled() {
        return indexEnabled;
    }

    private SectionIndexer getIndexer() {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof SectionIndexer ? (SectionIndexer) adapter : null;
    }

    private Object[] getSections() {
        SectionIndexer indexer = indexEnabled ? getIndexer() : null;
        Object[] sections = indexer == null ? null : indexer.getSections();
        return sections == null || sections.length == 0 ? null : sections;
    }

    private float barWidth() {
        return 24 * density;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Object[] sections = getSections();
        if (sections == null) {
            return;
        }
        float left = getWidth() - barWidth();
        float sectionHeight = (float) getHeight() / sections.length;
        if (touchedSection >= 0) {
            paint.setColor(0x40000000);
            canvas.drawRect(left, 0, getWidth(), getHeight(), paint);
        }
        paint.setTextSize(Math.min(12 * density, sectionHeight * 0.8f));
        for (int i = 0; i < sections.length; i++) {
            paint.setColor(i == touchedSection ? 0xffff6600 : 0xff666666);
            canvas.drawText(String.valueOf(sections[i]), left + barWidth() / 2,
                    sectionHeight * i + (sectionHeight + paint.getTextSize()) / 2, paint);
        }
        if (touchedSection >= 0) {
            // The chosen section, large, in the middle of the list.
            float size = 64 * density;
            float cx = getWidth() / 2f, cy = getHeight() / 2f;
            paint.setColor(0xa0000000);
            canvas.drawRect(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2, paint);
            paint.setColor(0xffffffff);
            paint.setTextSize(size / 2);
            canvas.drawText(String.valueOf(sections[touchedSection]), cx, cy + size / 6, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Object[] sections = getSections();
        int action = ev.getActionMasked();
        if (sections != null && (touchedSection >= 0
                || action == MotionEvent.ACTION_DOWN && ev.getX() >= getWidth() - barWidth())) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                touchedSection = -1;
            } else {
                int section = (int) (ev.getY() * sections.length / getHeight());
                touchedSection = Math.max(0, Math.min(sections.length - 1, section));
                setSelection(getIndexer().getPositionForSection(touchedSection) + getHeaderViewsCount());
            }
            invalidate();
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
