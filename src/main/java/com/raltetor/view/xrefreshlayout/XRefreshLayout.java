/*
 * A vertical LinearLayout that puts a header made in code above its first inflated child and a
 * footer below it, and drives both from touch and scroll. dispatchTouchEvent sees every gesture: a
 * downward drag from the child's top is taken from the child and grows the header, and the release
 * chooses between a refresh and a snap-back. An upward drag at the child's bottom, or a
 * RecyclerView child scrolling to its end, starts a load-more. The flags refreshing, loadingMore
 * and hasLoadOver decide which action may start, and the host clears them through setRefreshing
 * and setLoadingMore.
 */
package com.raltetor.view.xrefreshlayout;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltetor.view.xrefreshlayout.mode.HeaderState;
import com.raltetor.view.xrefreshlayout.mode.IFooterCallBack;
import com.raltetor.view.xrefreshlayout.mode.IHeaderCallBack;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Pull-to-refresh and load-more container around one scrolling child (declared inside it in the
 * layout). Pulling the child down from its top past the header's height and letting go refreshes;
 * reaching the child's bottom (scrolling or dragging up) loads more, until setHasLoadOver(true).
 * The listener's calls are ended by setRefreshing(false) / setLoadingMore(false).
 */
public class XRefreshLayout extends LinearLayout {

    public interface RefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    private final HeaderView header;
    private final FooterView footer;
    private View content;
    private RefreshListener refreshListener;
    /**
     * Smallest finger travel in pixels counted as a drag; shorter moves stay with the child.
     */
    private final int touchSlop;

    private boolean pullLoadMoreEnable;
    private boolean refreshing;
    private boolean loadingMore;
    private boolean hasLoadOver;

    /**
     * Y of the gesture's start; it is reset to the takeover point when a pull begins, so the
     * header grows from zero.
     */
    private float downY;
    private boolean pulling;
    /**
     * Header height from the last move, compared with the header's full height on release.
     */
    private float pullDistance;

    public XRefreshLayout(Context context) {
        this(context, null);
    }

    public XRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float density = getResources().getDisplayMetrics().density;
        // The header's full height and the footer's height are 60 dp and 48 dp in pixels, for
        // example 180 and 144 at density 3.
        header = new HeaderView(context, (int) (60 * density));
        footer = new FooterView(context, (int) (48 * density));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // This runs after inflation, so child 0 is the view declared in the layout; height 0 with
        // weight 1 makes it fill what the header and footer leave.
        content = getChildAt(0);
        content.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        // The header goes in at index 0 with height 0 and grows only through setHeaderHeight; the
        // footer keeps a fixed height and is only shown or hidden.
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, footer.getFooterHeight()));
        header.hide();
        footer.hide();
        if (content instanceof RecyclerView) {
            ((RecyclerView) content).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // Only a downward scroll (dy > 0) that has reached the end counts;
                    // startLoadMore applies the remaining checks.
                    if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                        startLoadMore();
                    }
                }
            });
        }
    }

    public void setRefreshListener(RefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setPullLoadMoreEnable(boolean enable) {
        this.pullLoadMoreEnable = enable;
    }

    /** true shows the header refreshing and asks the listener to refresh; false ends both a refresh and a load-more. */
    public void setRefreshing(boolean refresh) {
        // A true while a refresh is under way does nothing, so onRefresh is not called twice.
        if (refresh) {
            if (!refreshing) {
                startRefresh();
            }
        } else {
            // Ending a refresh collapses and hides the header and then also ends any load-more, so
            // one call resets both.
            refreshing = false;
            setHeaderHeight(0);
            header.onStateChange(HeaderState.COMPLETE);
            header.hide();
            setLoadingMore(false);
        }
    }

    public void setLoadingMore(boolean loading) {
        if (loading) {
            startLoadMore();
        } else {
            loadingMore = false;
            // Once everything is loaded, the footer stays up with its final text instead of
            // hiding.
            if (!hasLoadOver) {
                footer.onStateChange(HeaderState.COMPLETE);
                footer.hide();
            }
        }
    }

    /** true: nothing more to load; the footer says so and load-more stops. */
    public void setHasLoadOver(boolean loadOver) {
        // startLoadMore refuses while this is true; clearing loadingMore here lets a later
        // setHasLoadOver(false) hide the footer.
        hasLoadOver = loadOver;
        if (loadOver) {
            loadingMore = false;
            footer.onStateChange(HeaderState.OVER);
            footer.show();
        } else if (!loadingMore) {
            footer.hide();
        }
    }

    public void setRefreshTime(long lastRefreshTime) {
        header.setRefreshTime(lastRefreshTime);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Before inflation finishes there is no child to test, so events pass straight through.
        if (content == null) {
            return super.dispatchTouchEvent(ev);
        }
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = y;
                pulling = false;
                pullDistance = 0;
                // The down event still reaches the children, but true is returned so this layout
                // keeps getting the rest of the gesture even when no child takes it.
                super.dispatchTouchEvent(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                // A pull starts at most once per gesture: the finger must move down past the slop
                // while the layout is enabled, nothing is refreshing or loading, and the child is
                // already at its top.
                if (!pulling && y - downY > touchSlop && isEnabled() && !refreshing && !loadingMore
                        && !content.canScrollVertically(-1)) {
                    // The header takes this gesture over from the child.
                    pulling = true;
                    downY = y;
                    // The child gets a copy of this move turned into ACTION_CANCEL so it drops its
                    // own press or drag; the copy comes from a pool and is recycled.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (pulling) {
                    // Half the finger's travel since the takeover becomes the header height, and
                    // moving above that point clamps it to 0. Example: with a 180 px header, 400
                    // px of travel gives 200, which is already READY.
                    movePull(Math.max(0, y - downY) / 2);
                    return true;
                }
                // Upward travel past the slop at the child's bottom asks for more on every such
                // move, but once loadingMore is set startLoadMore lets no further call through.
                if (downY - y > touchSlop && !content.canScrollVertically(1)) {
                    startLoadMore();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    // A release at or past the full height keeps the header open at that height
                    // and refreshes; a shorter pull collapses it and resets it to normal.
                    if (pullDistance >= header.getHeaderHeight()) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                        header.onStateChange(HeaderState.NOMAL);
                        header.hide();
                    }
                    // The up or cancel that ends a pull is kept from the child, which has already
                    // had its cancel.
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void movePull(float distance) {
        pullDistance = distance;
        header.show();
        setHeaderHeight((int) distance);
        // The rate is distance over full height, for example 90 / 180 = 0.5; HeaderView ignores
        // both values.
        header.onHeaderMove(distance, distance / header.getHeaderHeight());
        header.onStateChange(distance >= header.getHeaderHeight() ? HeaderState.READY : HeaderState.NOMAL);
    }

    private void startRefresh() {
        refreshing = true;
        header.show();
        setHeaderHeight(header.getHeaderHeight());
        header.onStateChange(HeaderState.FRESHING);
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    private void startLoadMore() {
        // The child must be a ViewGroup showing at least one child, so an empty list never asks
        // for more.
        boolean hasItems = content instanceof ViewGroup && ((ViewGroup) content).getChildCount() > 0;
        // Also requires setPullLoadMoreEnable(true), no load-more or refresh under way, nothing
        // marked loaded over, and a listener.
        if (pullLoadMoreEnable && hasItems && !loadingMore && !hasLoadOver && !refreshing
                && refreshListener != null) {
            loadingMore = true;
            footer.onStateChange(HeaderState.FRESHING);
            footer.show();
            refreshListener.onLoadMore();
        }
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = header.getLayoutParams();
        // The params are null before the header is added; an unchanged height skips
        // setLayoutParams, so identical moves request no layout.
        if (params != null && params.height != height) {
            params.height = height;
            header.setLayoutParams(params);
        }
    }

    /** Text header showing the pull state and the last refresh time. */
    private static class HeaderView extends TextView implements IHeaderCallBack {
        private final int headerHeight;
        private long lastRefreshTime;
        /**
         * Kept so that setRefreshTime can redraw the current state's text with the new time.
         */
        private HeaderState state = HeaderState.NOMAL;

        HeaderView(Context context, int headerHeight) {
            super(context);
            this.headerHeight = headerHeight;
            setGravity(Gravity.CENTER);
            setTextColor(0xff666666);
            onStateChange(HeaderState.NOMAL);
        }

        @Override public void show() { setVisibility(VISIBLE); }
        @Override public void hide() { setVisibility(GONE); }
        @Override public void onHeaderMove(double moveDistance, float moveRate) { }
        @Override public int getHeaderHeight() { return headerHeight; }
        @Override public void onStateNormal() { onStateChange(HeaderState.NOMAL); }
        @Override public void onStateReady() { onStateChange(HeaderState.READY); }
        @Override public void onStateRefreshing() { onStateChange(HeaderState.FRESHING); }
        @Override public void onStateFinish() { onStateChange(HeaderState.COMPLETE); }

        @Override
        public void setRefreshTime(long lastRefreshTime) {
            this.lastRefreshTime = lastRefreshTime;
            onStateChange(state);
        }

        @Override
        public void onStateChange(HeaderState state) {
            this.state = state;
            String text;
            switch (state) {
                case READY: text = "松开刷新"; break;
                case FRESHING: text = "正在刷新..."; break;
                case COMPLETE: text = "刷新完成"; break;
                default: text = "下拉刷新"; break;
            }
            // A time of 0 or less counts as never refreshed and adds no second line; otherwise the
            // time is shown as month-day and 24-hour time in the default locale and zone.
            if (lastRefreshTime > 0) {
                text += "\n上次更新 " + new SimpleDateFormat("MM-dd HH:mm").format(new Date(lastRefreshTime));
            }
            setText(text);
        }
    }

    /** Text footer: loading, or nothing more to load. */
    private static class FooterView extends TextView implements IFooterCallBack {
        private final int footerHeight;

        FooterView(Context context, int footerHeight) {
            super(context);
            this.footerHeight = footerHeight;
            setGravity(Gravity.CENTER);
            setTextColor(0xff666666);
        }

        @Override public void show() { setVisibility(VISIBLE); }
        @Override public void hide() { setVisibility(GONE); }
        @Override public int getFooterHeight() { return footerHeight; }
        @Override public void onStateReady() { onStateChange(HeaderState.READY); }
        @Override public void onStateRefreshing() { onStateChange(HeaderState.FRESHING); }
        @Override public void onStateFinish() { onStateChange(HeaderState.COMPLETE); }
        @Override public void onStateComplete() { onStateChange(HeaderState.OVER); }

        @Override
        public void onStateChange(HeaderState state) {
            // OVER and FRESHING have their own texts; every other state shows the pull-up prompt.
            setText(state == HeaderState.OVER ? "没有更多了" : state == HeaderState.FRESHING ? "正在加载..." : "上拉加载更多");
        }
    }
}
