/*
 * Stand-in for the pinned-section list view library the app was written against (not served under
 * this package by any registry): a ListView that keeps the header row of the section at the top in
 * view (drawn over the list, pushed up by the next section's header), written from the app's uses.
 * A tap on the pinned header counts as a click on that row.
 */
package com.hb.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PinnedSectionListView extends ListView {

    /** An adapter whose rows of some view types are section headers. */
    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    private PinnedSectionListAdapter pinnedAdapter;
    private View pinnedView;
    private int pinnedPosition = -1;
    private int pinnedOffset;
    private boolean touchingPinned;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            pinnedView = null;
            pinnedPosition = -1;
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public PinnedSectionListView(Context context) {
        super(context);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (pinnedAdapter != null) {
            pinnedAdapter.unregisterDataSetObserver(observer);
        }
        pinnedAdapter = adapter instanceof PinnedSectionListAdapter ? (PinnedSectionListAdapter) adapter : null;
        if (pinnedAdapter != null) {
            pinnedAdapter.registerDataSetObserver(observer);
        }
        observer.onChanged();
        super.setAdapter(adapter);
    }

    private boolean isPinned(int listPosition) {
        int position = listPosition - getHeaderViewsCount();
        return position >= 0 && position < pinnedAdapter.getCount()
                && pinnedAdapter.isItemViewTypePinned(pinnedAdapter.getItemViewType(position));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (pinnedAdapter == null || getChildCount() == 0) {
            return;
        }
        int first = getFirstVisiblePosition();
        int section = first;
        while (section >= getHeaderViewsCount() && !isPinned(section)) {
            section--;
        }
        // Nothing to pin above the first section, nor while its own row is fully in view.
        if (section < getHeaderViewsCount() || section == first && getChildAt(0).getTop() >= getPaddingTop()) {
            pinnedView = null;
            pinnedPosition = -1;
            return;
        }
        if (section != pinnedPosition || pinnedView == null) {
            pinnedView = pinnedAdapter.getView(section - getHeaderViewsCount(), null, this);
            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            ViewGroup.LayoutParams params = pinnedView.getLayoutParams();
            int heightSpec = params != null && params.height > 0
                    ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            pinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
            pinnedView.layout(0, 0, pinnedView.getMeasuredWidth(), pinnedView.getMeasuredHeight());
            pinnedPosition = section;
        }
        // The next section's header pushes the pinned one up.
        pinnedOffset = 0;
        for (int i = 1; i < getChildCount(); i++) {
            if (isPinned(first + i)) {
                int top = getChildAt(i).getTop() - getPaddingTop();
                pinnedOffset = Math.min(0, top - pinnedView.getHeight());
                break;
            }
        }
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop() + pinnedOffset);
        pinnedView.draw(canvas);
        canvas.restore();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            touchingPinned = pinnedView != null && ev.getY() >= getPaddingTop()
                    && ev.getY() < getPaddingTop() + pinnedOffset + pinnedView.getHeight();
        }
        if (touchingPinned) {
            if (action == MotionEvent.ACTION_UP) {
                touchingPinned = false;
                performItemClick(pinnedView, pinnedPosition, getAdapter().getItemId(pinnedPosition));
            } else if (action == MotionEvent.ACTION_CANCEL) {
                touchingPinned = false;
            }
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
