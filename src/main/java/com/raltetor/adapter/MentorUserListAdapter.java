package com.raltetor.adapter;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.hb.views.PinnedSectionListView;

import java.util.List;

/**
 * Users on the contacts tab, shown like group members. The rows are all users, so none is pinned.
 */
public class MentorUserListAdapter extends GroupUserListAdapter
        implements PinnedSectionListView.PinnedSectionListAdapter {

    public MentorUserListAdapter(Context context, List<JSONObject> data) {
        super(context, data);
    }

    /** The pinned-section list takes only adapters of two view types or more; every row here is type 0. */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return false;
    }
}
