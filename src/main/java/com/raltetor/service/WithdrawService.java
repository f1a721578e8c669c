/*
 * Submits a withdrawal: the user id, credit amount and card details go into form parameters for
 * the inherited post helper, and the reply comes through the listener.
 */
package com.raltetor.service;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.raltetor.common.APIRequestListener;

public class WithdrawService extends BaseService {

	public WithdrawService(Context context) {
		super(context);
	}
	
	public void submitWithdraw(int userId, int credit, String cardCode, String name, String bank, APIRequestListener listener){
		String url = "https://service.example/api/withdraw/submitWithdraw";
		RequestParams params = new RequestParams();
		params.put("user.id", userId);
		params.put("credit", credit);
		params.put("cardCode", cardCode);
		params.put("name", name);
		params.put("bank", bank);
		post(url, params, listener);
	}
}
