/*
 * Creates a connection between two users by posting their ids as user_a and user_b in argument
 * order, so the caller decides which user fills which slot.
 */
package com.raltetor.service;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.raltetor.common.APIRequestListener;

/**
 * 人脉关系
 *
 */
public class ConnectionService extends BaseService
{

	public ConnectionService(Context context)
	{
		super(context);
	}

	
	/**
	 * 建立人脉关系
	 * @param userA
	 * @param userB
	 * @param requestListener
	 */
	public void connect(int userA,int userB,APIRequestListener requestListener)
	{
		String url = "http://api.example/api/connection/connect";
		RequestParams params = new RequestParams();
		
		params.put("user_a", userA);
		params.put("user_b", userB);
		
		post(url, params, requestListener);
	}
}
