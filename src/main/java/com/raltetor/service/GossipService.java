/*
 * Reads, comments on and deletes gossip posts, each method posting gossip.id or comment.*
 * parameters to a gossip endpoint through the inherited post. Creating a post is handled by
 * ActivityService.addGossip, so the two classes together cover the gossip endpoints.
 */
package com.raltetor.service;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.raltetor.common.APIRequestListener;

public class GossipService extends BaseService {

	public GossipService(Context context) {
		super(context);
	}

	/**
	 * Takes userId before the gossip id, as ActivityService.getActivity does; swapping the two
	 * ints would query a different post.
	 */
	public void getGossip(int userId, int id,
			APIRequestListener requestListener) {
		String url = "http://api.example/api/gossip/getGossip";
		RequestParams params = new RequestParams();
		params.put("gossip.id", id);
		params.put("user.id", userId);
		post(url, params, requestListener);
	}

	/**
	 * 八卦评论列表
	 * @param gossipId 八卦ID
	 * @param requestListener
	 */
	public void getComments(int gossipId,APIRequestListener requestListener)
	{
		String url = "http://api.example/api/gossip/getComments";
		RequestParams params = new RequestParams();
		params.put("gossip.id", gossipId);
		
		post(url, params, requestListener);
	}
	
	/**
	 * 评论
	 * @param gossipId 八卦id
	 * @param userId 评论用户id
	 * @param content 评论内容
	 * @param requestListener
	 */
	public void comment(int gossipId,int userId,String content,APIRequestListener requestListener)
	{
		String url = "http://api.example/api/gossip/comment";
		RequestParams params = new RequestParams();
		// The comment is tied to its post through comment.gossip, while ActivityService.comment
		// uses comment.activity in the same role.
		params.put("comment.gossip", gossipId);
		params.put("comment.user", userId);
		params.put("comment.content", content);
		
		post(url, params, requestListener);
	}
	/**
	 * 删除八卦
	 * @param gossipId
	 * @param requestListener
	 */
	public void deleteGossip(int gossipId,APIRequestListener requestListener)
	{
		String url="http://api.example/api/gossip/deleteGossip";
		RequestParams params = new RequestParams();
		params.put("gossip.id", gossipId);
		
		post(url, params, requestListener);
	}
}
