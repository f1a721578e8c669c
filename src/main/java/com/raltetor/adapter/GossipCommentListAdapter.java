package com.raltetor.adapter;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * Gossip comments carry the same keys as activity comments, so they are shown the same way.
 */
public class GossipCommentListAdapter extends ActivityCommentListAdapter {

    public GossipCommentListAdapter(Context context, List<JSONObject> data) {
        super(context, data);
    }
}
