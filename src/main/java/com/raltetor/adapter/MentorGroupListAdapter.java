package com.raltetor.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * Group shortcut rows of the contacts tab. Each map has "icon" (an Integer drawable id) and
 * "title", drawn like the "me" screen's menu.
 */
public class MentorGroupListAdapter extends MeFragmentListAdapter {

    @SuppressWarnings("unchecked")
    public MentorGroupListAdapter(Context context, List<Map> items) {
        super(context, (List) items);
    }
}
