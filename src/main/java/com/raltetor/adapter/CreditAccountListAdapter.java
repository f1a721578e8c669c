package com.raltetor.adapter;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * Menu rows of the credit account screen. Each item has "icon" (an Integer drawable id) and
 * "title", drawn like the "me" screen's menu.
 */
public class CreditAccountListAdapter extends MeFragmentListAdapter {

    @SuppressWarnings("unchecked")
    public CreditAccountListAdapter(Context context, List<JSONObject> data) {
        // A JSONObject is a Map<String, Object>, so the list is read as the menu's map list.
        super(context, (List) data);
    }
}
