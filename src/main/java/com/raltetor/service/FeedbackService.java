/*
 * Submits a user's feedback text by posting feedback.user and feedback.content to the feedback
 * endpoint, with the outcome delivered to the caller's listener.
 */
package com.raltetor.service;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.raltetor.common.APIRequestListener;

public class FeedbackService extends BaseService {

	public FeedbackService(Context context) {
		super(context);
	}

	public void addFeedback(int userId,String content,APIRequestListener requestListener)
	{
		String url = "http://api.example/api/feedback/addFeedback";
		RequestParams params = new RequestParams();
		params.put("feedback.user", userId);
		params.put("feedback.content", content);
		post(url, params, requestListener);
	}
}
