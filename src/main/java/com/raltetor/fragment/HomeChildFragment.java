/*
 * One tab of the home feed: a lazily loaded, paged list of items of the kind named by mParam1,
 * built on RefreshLazyFragment. onRefresh resets the page counters and the cursor, and onLoadMore
 * advances the page; both then call loadMore. Each response either appends rows and moves lastTime
 * and exclude on, or marks the last page. A tapped row either sends a guest to login or opens a
 * detail screen chosen by the row's view type, passing the id of its nested "object".
 */
package com.raltetor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.raltetor.activity.CourseCaseActivity;
import com.raltetor.activity.FakeMainActivity;
import com.raltetor.activity.FinancialActivity;
import com.raltetor.activity.PartyActivity;
import com.raltetor.activity.QuestionAndAnswers;
import com.raltetor.adapter.HomeChildFragmentListAdapter;
import com.raltetor.common.APIRequestListener;
import com.raltetor.common.ui.Alert;
import com.raltetor.service.SeekService;

import java.util.ArrayList;
import java.util.List;

/**
 * HomeChildFragment
 * 主界面 列表
 */
public class HomeChildFragment extends RefreshLazyFragment {
    AppBarLayout mAppBarLayout;
    private SeekService seekService;
    /**
     * This is sent as the filter only by the "activity" tab. HomeFragment changes it through
     * setCity and then refreshes the tab.
     */
    private  String city = "南京";
    private HomeChildFragmentListAdapter homeFragmentListAdapter;
    private List<JSONObject> informations = new ArrayList<>();
    private String lastTime;
    private int exclude = 0;

    public HomeChildFragment() {

    }

    public void setmAppBarLayout(AppBarLayout mAppBarLayout) {
        this.mAppBarLayout = mAppBarLayout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        seekService = new SeekService(getActivity());
    }

    @Override
    protected void lazyLoad() {
        // A tab loads only while it has no rows, so returning to a filled tab does not fetch
        // again. The first visit calls onRefresh directly; later visits with an empty list go
        // through the refresh layout instead.
        if (informations.size() <= 0) {
            if (!isFirst) {
                xRefreshLayout.setRefreshing(true);
            } else {
                onRefresh();
            }
            isFirst = false;
        }
    }


    @Override
    protected void initContainerViews(View parentView) {
        super.initContainerViews(parentView);
        // The adapter gets the shared informations list, so appending rows and then notifying is
        // enough to update the view.
        homeFragmentListAdapter = new HomeChildFragmentListAdapter(this.getActivity(), mParam1, informations, this);
        recyclerView.setAdapter(homeFragmentListAdapter);
    }

    @Override
    protected void initUI(ViewGroup viewGroup) {
    }

    @Override
    public RecyclerView.Adapter getAdapter() {
        return homeFragmentListAdapter;
    }

    @Override
    protected void initData() {
    }

    private void loadMore() {

        // Only the "activity" tab sends a city; every other tab sends an empty string.
        seekService.informationList(mParam1, "activity".equals(mParam1) ? getCity() : "", lastTime, exclude, new APIRequestListener() {
            @Override
            public void onResultData(JSONObject json, JSONObject data) {

                xRefreshLayout.setRefreshing(false);

                // A null cursor means this is a refresh, so the new page replaces the old rows.
                if (lastTime == null) {
                    informations.clear();
                }

                JSONArray list = data.getJSONArray("data");

                // A null or empty page ends paging: isLastPage is set, and the rows and cursor
                // stay as they were.
                if (list != null && list.size() != 0) {
                    for (int i = 0; i < list.size(); i++) {
                        informations.add(list.getJSONObject(i));
                    }


                    homeFragmentListAdapter.notifyDataSetChanged();

                    lastTime = informations.get(informations.size() - 1).getString("time");

                    // The server's exclude value is echoed back with the next request.
                    exclude = data.getInteger("exclude");
                } else {
                    isLastPage = true;
                    Alert.info("没有更多信息了");
                    homeFragmentListAdapter.notifyDataSetChanged();
                }
                // After isLastPage is known, so the page that finds the end marks the load over.
                loadFinish();
            }


            @Override
            public void onResultError(boolean requestOK, JSONObject json, String error) {
                super.onResultError(requestOK, json, error);
                xRefreshLayout.setRefreshing(false);
                // A failed request stops the spinner, leaves the rows and cursor untouched, and
                // calls revertPage.
                revertPage();
            }
        });
    }

    @Override
    public void OnItemClickListener(View v,int position) {
        super.OnItemClickListener(v, position);
        // "noLogin" in mParam2 marks guest mode. HomeFragment passes "login", so its tabs open
        // detail screens.
        if ("noLogin".equals(mParam2)) {
            ((FakeMainActivity) getActivity()).goLogin();
        } else {
            // The view type chooses the screen: 0 is an activity, 1 a Q&A, 2 gossip, 3 a course
            // case. Any other type does nothing. Each branch reads the id from the row's "object".
            int openType = homeFragmentListAdapter.getItemViewType(position);
            JSONObject item = homeFragmentListAdapter.getData().get(position);
            switch (openType) {
                case 0:
                    // 活动
                    Intent intent1 = new Intent(getActivity(), PartyActivity.class);
                    intent1.putExtra("activityId", item.getJSONObject("object").getInteger("id"));
                    // The activity and Q&A screens also receive the whole object as JSON text.
                    intent1.putExtra("activityjosn", item.getJSONObject("object").toString());
                    startActivity(intent1);
                    break;
                case 1:
                    // 问答
                    Intent intent4 = new Intent(getActivity(), QuestionAndAnswers.class);
                    intent4.putExtra("qaid", item.getJSONObject("object").getInteger("id"));
                    intent4.putExtra("activityjosn", item.getJSONObject("object").toString());
                    startActivity(intent4);
                    break;
                case 2:
                    // 八卦
                    Intent intent3 = new Intent(getActivity(), FinancialActivity.class);
                    intent3.putExtra("gossipId", item.getJSONObject("object").getInteger("id"));
                    startActivity(intent3);
                    break;
                case 3:
                    // 课程-案例
                    Intent intent2 = new Intent(getActivity(), CourseCaseActivity.class);
                    intent2.putExtra("activityId", item.getJSONObject("object").getInteger("id"));
                    startActivity(intent2);
                    break;
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

    }


    @Override
    public void onRefresh() {
        // Everything is reset before loading, so the response takes the replace path and paging
        // can continue again.
        super.onRefresh();
        resetPage();
        isLastPage = false;
        lastTime = null;
        exclude = 0;
        loadMore();
    }

    @Override
    public boolean isLastPage() {
        return isLastPage;
    }

    @Override
    public void onLoadMore() {
        // lastPage keeps the page number from before the advance. The request itself pages by
        // lastTime and exclude, not by this counter.
        lastPage = currentPage;
        ++currentPage;

        loadMore();

    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

}
