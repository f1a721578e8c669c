package com.raltetor.adapter;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * Lists groups, one plain row each showing the group's "name". getItem returns the group object.
 */
public class MyGroupsListAdapter extends SettingsListAdapter {

    public MyGroupsListAdapter(Context context, List<JSONObject> data) {
        super(context, data, "name");
    }
}
