package com.raltetor.adapter;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * Entry rows of the "my activities" screen. Each item has "icon" (an Integer drawable id) and
 * "title", drawn like the "me" screen's menu.
 */
public class UserActEntryListAdatper extends MeFragmentListAdapter {

    @SuppressWarnings("unchecked")
    public UserActEntryListAdatper(Context context, List<JSONObject> data) {
        // A JSONObject is a Map<String, Object>, so the list is read as the menu's map list.
        super(context, (List) data);
    }
}
