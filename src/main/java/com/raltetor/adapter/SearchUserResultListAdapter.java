package com.raltetor.adapter;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * Users found by a tag search, shown like group members.
 */
public class SearchUserResultListAdapter extends GroupUserListAdapter {

    public SearchUserResultListAdapter(Context context, List<JSONObject> data) {
        super(context, data);
    }
}
