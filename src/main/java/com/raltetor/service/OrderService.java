/*
 * Creates and lists a user's orders and calls a payment test endpoint. createOrder sends a user id
 * with an integer credit, getUserOrders lists by user id, and testPingxx forwards an order number,
 * amount and channel.
 */
package com.raltetor.service;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.raltetor.common.APIRequestListener;

public class OrderService extends BaseService {

	public OrderService(Context context) {
		super(context);
	}

	public void createOrder(int userId, int credit,
			APIRequestListener requestListener) {
		String url = "http://api.example/api/order/createOrder";
		RequestParams params = new RequestParams();
		params.put("user.id", userId);
		params.put("credit", credit);
		post(url, params, requestListener);
	}

	public void getUserOrders(int userId, APIRequestListener requestListener) {
		String url = "http://api.example/api/order/getUserOrders";
		RequestParams params = new RequestParams();
		params.put("user.id", userId);
		post(url, params, requestListener);
	}

	/**
	 * amount is forwarded as a plain int, with no unit conversion done here; orderNo and channel
	 * are passed through unchanged.
	 */
	public void testPingxx(String orderNo, int amount, String channel,
			APIRequestListener requestListener) {
		String url = "http://api.example/api/payment/testPingxx";
		RequestParams params = new RequestParams();
		params.put("orderno", orderNo);
		params.put("amount", amount);
		params.put("channel", channel);
		post(url, params, requestListener);
	}
}
