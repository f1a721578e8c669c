/*
 * Fetches one page of information entries filtered by parent type and, optionally, by city, with
 * paging driven by the caller's lastTime and exclude values.
 */
package com.raltetor.service;

import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.raltetor.common.APIRequestListener;

public class SeekService extends BaseService {

	public SeekService(Context context) {
		super(context);
	}

	/*
	*获取信息
	* */
	public void informationList(String type,String cityname,
									   String lastTime,int exclude,APIRequestListener requestListener){
		String url="http://api.example/api/seek/informationListV2";
		RequestParams params = new RequestParams();
		params.put("parent_type",type);
		// A null or empty city name drops the city key entirely instead of sending an empty value.
		if (!TextUtils.isEmpty(cityname)) {
			params.put("city",cityname);
		}
		params.put("last_time",lastTime);
		params.put("exclude",exclude);
		// The page size is fixed at 10 on every call, so callers cannot ask for larger pages.
		params.put("size",10);
		post(url, params, requestListener);
	}
}
