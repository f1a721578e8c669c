/*
 * Fetches a recommendation list and records likes. getTinderList pages with lastid, and like posts
 * a subject and object user id pair.
 */
package com.raltetor.service;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.raltetor.common.APIRequestListener;

public class TinderService extends BaseService {

	public TinderService(Context context) {
		super(context);
	}

	/**
	 * 获取推荐列表
	 * 
	 * @param userId
	 * @param lastId
	 * @param requestListener
	 */
	public void getTinderList(int userId, int lastId,
			APIRequestListener requestListener) {
		String url = "http://api.example/api/tinder/getTinderList";
		RequestParams params = new RequestParams();
		params.put("user.id", userId);
		// lastId is forwarded as lastid with no default applied here, so the caller supplies its
		// value for the first page too.
		params.put("lastid", lastId);
		post(url, params, requestListener);
	}

	/**
	 * 喜欢一个用户
	 * 
	 * @param subject
	 * @param object
	 * @param requestListener
	 */
	public void like(int subject, int object,
			APIRequestListener requestListener) {
		String url = "http://api.example/api/tinder/like";
		RequestParams params = new RequestParams();
		// Argument order matters: subject goes to tinder.subject and object to tinder.object, so
		// swapping them sends the pair the other way round.
		params.put("tinder.subject", subject);
		params.put("tinder.object", object);
		post(url, params, requestListener);
	}
}
