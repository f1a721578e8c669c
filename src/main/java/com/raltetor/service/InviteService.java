/*
 * Drives an invite between two users through the invite endpoints. createInvite sends both parties
 * and the terms, while updateInvite and setInviteState change an existing invite picked by
 * invite.id and name the acting user as operator. getInvite and score work on a single invite, and
 * the per-user methods read by user.id. No state is held between calls, and replies reach the
 * caller only through the listener.
 */
package com.raltetor.service;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.raltetor.common.APIRequestListener;

public class InviteService extends BaseService {

	public InviteService(Context context) {
		super(context);
	}

	/**
	 * reward is sent as an int, and location, time and description go as the given strings, with
	 * the time format passed through unchanged.
	 */
	public void createInvite(int from, int to, int reward, String location, String time,
			String description, APIRequestListener requestListener) {
		String url = "http://api.example/api/invite/createInvite";
		RequestParams params = new RequestParams();
		params.put("invite.from", from);
		params.put("invite.to", to);
		params.put("invite.reward", reward);
		params.put("invite.location", location);
		params.put("invite.time", time);
		params.put("invite.description", description);
		
		post(url, params, requestListener);
	}

	/**
	 * Only location, time and description can change here; the two parties and the reward are not
	 * sent, so they cannot be altered through this call.
	 */
	public void updateInvite(int inviteId, int operator, String location, String time,
			String description, APIRequestListener requestListener) {
		String url = "http://api.example/api/invite/updateInvite";
		RequestParams params = new RequestParams();
		params.put("operator", operator);
		params.put("invite.id", inviteId);
		params.put("invite.location", location);
		params.put("invite.time", time);
		params.put("invite.description", description);
		
		post(url, params, requestListener);
	}

	/**
	 * state is a bare int passed through as is, with no range check on the client side.
	 */
	public void setInviteState(int inviteId, int state, int operator,
			APIRequestListener requestListener) {
		String url = "http://api.example/api/invite/setInviteState";
		RequestParams params = new RequestParams();
		params.put("invite.id", inviteId);
		params.put("invite.state", state);
		params.put("operator", operator);
		
		post(url, params, requestListener);
	}

	public void getInvite(int inviteId,
			APIRequestListener requestListener) {
		String url = "http://api.example/api/invite/getInvite";
		RequestParams params = new RequestParams();
		params.put("invite.id", inviteId);
		
		post(url, params, requestListener);
	}
	
	public void score(int inviteId,int score,
			APIRequestListener requestListener) {
		String url = "http://api.example/api/invite/score";
		RequestParams params = new RequestParams();
		params.put("invite.id", inviteId);
		params.put("invite.score", score);
		
		post(url, params, requestListener);
	}
	

	public void getUserInvites(int userId,
			APIRequestListener requestListener) {
		String url = "http://api.example/api/invite/getUserInvites";
		RequestParams params = new RequestParams();
		params.put("user.id", userId);
		
		post(url, params, requestListener);
	}
	

	public void getUserScore(int userId,
			APIRequestListener requestListener) {
		String url = "http://api.example/api/invite/getUserScore";
		RequestParams params = new RequestParams();
		params.put("user.id", userId);
		
		post(url, params, requestListener);
	}
	
	/**
	 * When broadcastJSON is null the request carries no parameters. Otherwise its from and to
	 * entries are read with getInteger and forwarded under the same names, so {from: 4, to: 9}
	 * yields from=4 and to=9.
	 */
	public void getInviteBroadcast(JSONObject broadcastJSON,APIRequestListener requestListener)
	{
		String url = "http://api.example/api/invite/getInviteBroadcast";
		RequestParams params = new RequestParams();
		if(broadcastJSON!=null)
		{
			params.put("from", broadcastJSON.getInteger("from"));
			params.put("to", broadcastJSON.getInteger("to"));
		}
		
		post(url, params, requestListener);
		
	}
}
