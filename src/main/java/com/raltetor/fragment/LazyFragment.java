/*
 * Base for fragments that load only once they are shown. onCreateView builds a root view once,
 * with the subclass layout and a no-data text inside contentContainer, then sets isPrepared.
 * setUserVisibleHint sets isVisible and, 200 ms later, calls loadData, which runs lazyLoad only if
 * the fragment is then both visible and prepared. Subclasses supply the layout id, the view setup,
 * lazyLoad and initData(Bundle).
 */
package com.raltetor.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltetor.R;
import com.raltetor.common.BaseFragment;

/**
 * LazyFragment
 * 懒加载的Fragment
 */
public abstract class LazyFragment extends BaseFragment {
    private TextView tv_noDate;
    protected RelativeLayout contentContainer;
    private View rootView;
    protected boolean isFirst = true;
    protected boolean isPrepared = false;
    public boolean isVisible = false;
    /**
     * Time of the last visibility that was accepted, used to throttle loads to one per 2500 ms.
     */
    private long mLastRequestTime = 0;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A visibility counts only if more than 2500 ms have passed since the last accepted one.
        // Example: shown at t=0 and shown again at t=1000, the second time isVisible is false and
        // nothing loads.
        if (getUserVisibleHint() && System.currentTimeMillis() - mLastRequestTime > 2500) {
            //执行加载
            mLastRequestTime = System.currentTimeMillis();
            isVisible = true;
            // The delayed run checks isVisible and isPrepared again at run time, so a hide within
            // 200 ms cancels the load.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadData();
                }
            }, 200);
        } else {
            isVisible = false;
        }
    }

    protected void loadData() {
        if (isVisible && isPrepared) {
            lazyLoad();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root is kept across view re-creation. A reused root is first detached from its old
        // parent, because a view can have only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_lazy, null);
            contentContainer = (RelativeLayout) rootView.findViewById(R.id.contentContainer);
            LayoutInflater.from(getActivity()).inflate(contentViewLayoutID(), contentContainer);
            LayoutInflater.from(getActivity()).inflate(R.layout.layout_no_data, contentContainer);
            initNoDateUI();
            initContainerViews(contentContainer);
            // This is set only after the views exist, so lazyLoad can use them.
            isPrepared = true;
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * 返回子类ContentView的布局id
     */
    protected abstract int contentViewLayoutID();

    /**
     * 在返回了ContentView之后初始化子类UI
     */
    protected abstract void initContainerViews(View parentView);

    private void initNoDateUI() {
        tv_noDate = (TextView) rootView.findViewById(R.id.tv_noData);
    }

    protected abstract void lazyLoad();

    public void hideNoData() {
        switchNoDateUI(false);
    }

    public void showNoData(int strId, int drawableId) {
        // Negative ids or a detached fragment do nothing, since getString needs an attached
        // context.
        if (strId < 0 || drawableId < 0 || !isAdded()) {
            return;
        }
        showNoData(getString(strId), drawableId);
    }

    public void showNoData(String strTip, int drawableId) {
        tv_noDate.setText(strTip);
        switchNoDateUI(true);
    }

    private void switchNoDateUI(boolean needShow) {
        tv_noDate.setVisibility(needShow ? View.VISIBLE : View.GONE);
    }

    protected abstract void initData(Bundle savedInstanceState);

}
