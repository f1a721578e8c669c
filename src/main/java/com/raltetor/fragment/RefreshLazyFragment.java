/*
 * Base list fragment that pairs an XRefreshLayout with a vertical RecyclerView and keeps page
 * state for pull-to-refresh and load-more. initContainerViews wires the views and registers this
 * fragment as the refresh listener; its refresh, load-more, item-click and lazy-load hooks are
 * empty here. resetPage, revertPage and loadFinish move the page numbers and the refresh widget
 * through a load cycle. While resumed inside a HomeFragment or FakeHomeFragment, it follows that
 * parent's app bar so pulling to refresh works only when the bar is fully expanded.
 */
package com.raltetor.fragment;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raltetor.R;
import com.raltetor.view.RecyclerViewItemDivider;
import com.raltetor.view.RecyclerViewListener;
import com.raltetor.view.xrefreshlayout.XRefreshLayout;

public class RefreshLazyFragment extends LazyFragment implements XRefreshLayout.RefreshListener,
        RecyclerViewListener, AppBarLayout.OnOffsetChangedListener {

    public XRefreshLayout xRefreshLayout;
    public RecyclerView recyclerView;
    public LinearLayoutManager mLayoutManager;
    public RecyclerViewItemDivider itemDecoration;

    /**
     * Pages start at 1; lastPage keeps the page that was current before the last resetPage so
     * revertPage can restore it.
     */
    public int currentPage = 1;
    public int lastPage = 1;
    /**
     * The field loadFinish reads; separate from the isLastPage() method below, which returns false
     * here.
     */
    public boolean isLastPage;
    private int lastVisibleItem;


    @Override
    protected void lazyLoad() {

    }

    @Override
    protected int contentViewLayoutID() {
        return R.layout.fragment_refreshlazy;
    }

    @Override
    protected void initContainerViews(View subjectView) {
        xRefreshLayout = (XRefreshLayout) subjectView.findViewById(R.id.xrefreshlayout);
        recyclerView = (RecyclerView) subjectView.findViewById(R.id.list);
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        itemDecoration = new RecyclerViewItemDivider(getActivity());
        recyclerView.addItemDecoration(itemDecoration);


        xRefreshLayout.setPullLoadMoreEnable(true);
        xRefreshLayout.setRefreshListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void initListener() {
    }

    /**
     * Example: on page 3, resetPage leaves lastPage 3 and currentPage 1, and a following
     * revertPage sets currentPage back to 3.
     */
    public void resetPage() {
        lastPage = currentPage;
        currentPage = 1;
        isLastPage = false;
    }

    public void revertPage(){
        currentPage = lastPage;
    }

    /**
     * On page 1 it ends the refresh spinner, clears load-over and stamps the refresh time. After
     * that, a last page sets load-over, and otherwise pages after 1 end the load-more spinner.
     * With currentPage 1 and isLastPage true, load-over is cleared and then set again.
     */
    public void loadFinish() {
        if (currentPage == 1) {
            xRefreshLayout.setRefreshing(false);
            xRefreshLayout.setHasLoadOver(false);
            xRefreshLayout.setRefreshTime(System.currentTimeMillis());
        }

        if (isLastPage) {
            xRefreshLayout.setHasLoadOver(true);
        } else if (currentPage > 1) {
            xRefreshLayout.setLoadingMore(false);
        }
    }

    public RecyclerView.Adapter getAdapter() {
        return  null;
    }


    public boolean isLastPage() {
        return false;
    }

    @Override
    public void OnItemClickListener(View view, int position) {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }


    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // verticalOffset is 0 only with the app bar fully expanded; any collapse disables the
        // refresh gesture.
        xRefreshLayout.setEnabled(verticalOffset == 0);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Other parent types register nothing, so refresh simply stays enabled for them.
        xRefreshLayout.setEnabled(true);
        if (getParentFragment() instanceof HomeFragment) {
            ((HomeFragment)getParentFragment()).getAppBarLayout().addOnOffsetChangedListener(this);
        } else if (getParentFragment() instanceof FakeHomeFragment) {
            ((FakeHomeFragment)getParentFragment()).getAppBarLayout().addOnOffsetChangedListener(this);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Removes the listener added in onResume, so each resume and pause pair adds and removes
        // exactly one registration.
        if (getParentFragment() instanceof HomeFragment) {
            ((HomeFragment)getParentFragment()).getAppBarLayout().removeOnOffsetChangedListener(this);
        } else if (getParentFragment() instanceof FakeHomeFragment) {
            ((FakeHomeFragment)getParentFragment()).getAppBarLayout().removeOnOffsetChangedListener(this);
        }
    }


    public LinearLayoutManager getLinearLayoutManager(){
        return mLayoutManager;
    }
}
