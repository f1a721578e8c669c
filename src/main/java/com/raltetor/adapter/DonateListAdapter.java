package com.raltetor.adapter;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * Donation rows, one line each showing the item's "title", like the settings rows.
 */
public class DonateListAdapter extends SettingsListAdapter {

    public DonateListAdapter(Context context, List<JSONObject> data) {
        super(context, data);
    }
}
