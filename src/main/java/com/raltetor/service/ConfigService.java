/*
 * Fetches app-wide settings from the server. Both methods post an empty parameter set to their own
 * config endpoint, so no user data is sent and the listener receives whatever the server returns.
 */
package com.raltetor.service;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.raltetor.common.APIRequestListener;

public class ConfigService extends BaseService {

	public ConfigService(Context context) {
		super(context);
	}
	
	/**
	 * 获取默认标签
	 * @param requestListener
	 */
	public void getDefaultTags(APIRequestListener requestListener)
	{
		String url = "http://api.example/api/config/getDefaultTags";
		RequestParams params = new RequestParams();
		post(url, params, requestListener);
	}
	
	
	/**
	 * 加载配置
	 * @param requestListener
	 */
	public void loadAppConfig(APIRequestListener requestListener)
	{
		String url = "http://api.example/api/config/loadAppConfig";
		RequestParams params = new RequestParams();
		post(url, params, requestListener);	
	}
}
