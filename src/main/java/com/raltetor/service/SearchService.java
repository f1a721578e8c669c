/*
 * Runs searches. getHotTags posts no parameters, while searchUserByTag and searchActivity each
 * send their single string through RequestParams.add rather than put.
 */
package com.raltetor.service;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.raltetor.common.APIRequestListener;

public class SearchService extends BaseService {

	public SearchService(Context context) {
		super(context);
	}

	public void getHotTags(APIRequestListener requestListener) {
		String url = "http://api.example/api/search/getHotTags";
		RequestParams params = new RequestParams();
		post(url, params, requestListener);

	}

	public void searchUserByTag(String tag, APIRequestListener requestListeer) {
		// The method name mentions users, but the endpoint is searchByTag. The tag is forwarded
		// unmodified, with no trimming or empty check.
		String url = "http://api.example/api/search/searchByTag";
		RequestParams params = new RequestParams();
		params.add("tag", tag);
		post(url, params, requestListeer);
	}

	public void searchActivity(String keyword, APIRequestListener requestListeer) {
		String url = "http://api.example/api/activity/searchActivities";
		RequestParams params = new RequestParams();
		params.add("keyword", keyword);
		post(url, params, requestListeer);
	}
}
