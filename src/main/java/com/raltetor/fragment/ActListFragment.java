/*
 * Shows the signed-in user's activities in a list and opens a detail screen for the tapped row.
 * initUI binds an adapter over the activities list, and initData asks ActivityService for the
 * user's activities filtered by stateDone. The request callback appends the returned objects to
 * that same list and notifies the adapter, so the adapter from initUI must exist by then. Tapping
 * a row opens one of two screens, chosen by the row's "user" field.
 */
package com.raltetor.fragment;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.raltetor.R;
import com.raltetor.activity.GfhdActivity;
import com.raltetor.activity.GrhdActivity;
import com.raltetor.adapter.ActListFragmentListAdapter;
import com.raltetor.common.APIRequestListener;
import com.raltetor.common.BaseFragment;
import com.raltetor.service.ActivityService;

import java.util.ArrayList;
import java.util.List;

import me.xiaonian.android.ioc.ContentView;
import me.xiaonian.android.ioc.ViewInject;
import me.xiaonian.android.ioc.event.OnItemClick;

@ContentView(R.layout.fragment_act_list)
public class ActListFragment extends BaseFragment {


    /**
     * Shared by the adapter and the request callback, which appends to it rather than replacing
     * its contents.
     */
    private List<JSONObject> activities = new ArrayList<JSONObject>();

    private ActListFragmentListAdapter actListFragmentListAdapter;

    @ViewInject(R.id.list)
    ListView listView;
    /**
     * Sent as the filter flag of getUserActivities, so it only has an effect if set before
     * initData runs.
     */
    private boolean stateDone;
    private ActivityService activityService;


    public void setStateDone(boolean stateDone) {
        this.stateDone = stateDone;
    }

    @Override
    protected void initUI(ViewGroup viewGroup) {
        actListFragmentListAdapter = new ActListFragmentListAdapter(getActivity(), activities);

        listView.setAdapter(actListFragmentListAdapter);
    }


    protected void initData() {

        activityService = new ActivityService(getActivity());
        activityService.getUserActivities(globalData.user.getInteger("id"), stateDone, false, new APIRequestListener() {
            @Override
            public void onResultData(JSONObject json, JSONObject data) {

                JSONArray jsonArray = data.getJSONArray("activities");

                // Copies each element into the shared list so the adapter, which holds that list,
                // sees the new rows.
                for(int i = 0; i<jsonArray.size(); i++) {
                    activities.add(jsonArray.getJSONObject(i));
                }

                actListFragmentListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onResultError(boolean requestOK, JSONObject json, String msg) {

            }
        });

    }


    @OnItemClick(R.id.list)
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        JSONObject jsonObject = activities.get(position);

        // A positive "user" value opens GrhdActivity and anything else opens GfhdActivity; for
        // example, user 7 goes to Grhd and user 0 to Gfhd.
        if(jsonObject.getInteger("user") > 0) {
            Intent intent = new Intent(getActivity(), GrhdActivity.class);
            intent.putExtra("activityId", jsonObject.getInteger("id"));
            startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), GfhdActivity.class);
            intent.putExtra("activityId", jsonObject.getInteger("id"));
            startActivity(intent);
        }
    }


}
