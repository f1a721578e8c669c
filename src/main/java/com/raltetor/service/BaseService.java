/*
 * Base for the service classes here. It keeps the constructor's context and a RequestManager
 * obtained from it, and routes every subclass request through post, which tags each call with the
 * same request id, 1.
 */
package com.raltetor.service;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.tools.RequestListener;
import com.loopj.android.http.tools.RequestManager;

public class BaseService{

	private static final int REQUEST_POST_ID=1;
	protected RequestManager mRequestManager;
	protected Context mContext;
	
	public BaseService(Context context)
	{
		mContext = context;
		mRequestManager = RequestManager.getInstance(context);
	}

	protected void post(String url, RequestParams params,
			RequestListener requestListener) {
		mRequestManager.post(url, params, requestListener, REQUEST_POST_ID);
	}
}
