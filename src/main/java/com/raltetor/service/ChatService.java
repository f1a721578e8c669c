/*
 * Sends one chat message from one user id to another through the chat endpoint. It uses plain
 * from, to and content parameter names with no dotted prefix, and the reply comes back through the
 * listener.
 */
package com.raltetor.service;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.raltetor.common.APIRequestListener;

public class ChatService extends BaseService {

	public ChatService(Context context) {
		super(context);
	}

	/**
	 * 聊天
	 * @param from
	 * @param to
	 * @param content
	 * @param requestListener
	 */
	public void chat(int from,int to,String content,APIRequestListener requestListener)
	{
		String url = "http://api.example/api/chat/chat";
		RequestParams params = new RequestParams();
		params.put("from", from);
		params.put("to", to);
		params.put("content", content);
		
		post(url, params, requestListener);		
	}
}
