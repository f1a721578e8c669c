/*
 * Wraps each user-related server call as one method that puts the caller's arguments into form
 * parameters under fixed keys and passes them, with the caller's listener, to the inherited post
 * helper for a fixed endpoint URL. Results come back only through the listener. No method returns
 * data or keeps state between calls. The three methods that attach a file handle an unopenable
 * file themselves: they report it through the listener with an error code and send nothing.
 * Several groups of methods share one parameter set and differ only by endpoint.
 */
package com.raltetor.service;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.tools.RequestListener;
import com.raltetor.common.APIRequestListener;

import java.io.File;
import java.io.FileNotFoundException;

public class UserService extends BaseService {

	public UserService(Context context) {
		super(context);
	}
	
	/**
	 * Posts only the account, under the same user.account key that checkCaptcha and loginByPhone
	 * also send.
	 */
	public void preRegister(String account, APIRequestListener listener){
		String url = "http://service.example/api/user/preRegister";
		RequestParams params = new RequestParams();
		params.put("user.account", account);
		post(url, params, listener);
	}
	
	public void checkCaptcha(String account, String captcha, APIRequestListener listener){
		String url = "http://service.example/api/user/checkCaptcha";
		RequestParams params = new RequestParams();
		params.put("user.account", account);
		params.put("captcha", captcha);
		post(url, params, listener);
	}
	
	/**
	 * The invite code is sent together with the account and captcha in one request.
	 */
	public void loginByPhone(String account, String captcha, String inviteCode, APIRequestListener listener){
		String url = "http://service.example/api/user/loginByPhone";
		RequestParams params = new RequestParams();
		params.put("user.account", account);
		params.put("captcha", captcha);
		params.put("inviteCode", inviteCode);
		post(url, params, listener);
	}
	
	/**
	 * Copies ten fields out of userObject into user.* keys. fastjson's getString yields null for
	 * an absent key, so a missing field is handed on as a null value and does not fail here.
	 * userObject itself must not be null, or the first getString throws a NullPointerException.
	 */
	public void registerByPhone(JSONObject userObject, String inviteCode, APIRequestListener listener){
		String url = "http://service.example/api/user/registerByPhone";
		RequestParams params = new RequestParams();
		params.put("user.account", userObject.getString("account"));
		params.put("user.lastname", userObject.getString("lastname"));
		params.put("user.name", userObject.getString("name"));
		params.put("user.sex", userObject.getString("sex"));
		params.put("user.company", userObject.getString("company"));
		params.put("user.position", userObject.getString("position"));
		params.put("user.type", userObject.getString("type"));
		params.put("user.school", userObject.getString("school"));
		params.put("user.city", userObject.getString("city"));
		params.put("user.tags", userObject.getString("tags"));
		params.put("inviteCode", inviteCode);
		post(url, params, listener);
	}
	
	public void getUser(int userId, APIRequestListener listener){
		String url = "http://service.example/api/user/getUser";
		RequestParams params = new RequestParams();
		params.put("user.id", userId);
		post(url, params, listener);
	}
	
	/**
	 * Sends six profile fields with the id. Sex, type, tags and the head image are not part of
	 * this request.
	 */
	public void updateUser(int userId, String lastname, String name, String company, String position,
			String school, String city, APIRequestListener listener){
		String url = "http://service.example/api/user/updateUser";
		RequestParams params = new RequestParams();
		params.put("user.id", userId);
		params.put("user.lastname", lastname);
		params.put("user.name", name);
		params.put("user.company", company);
		params.put("user.position", position);
		params.put("user.school", school);
		params.put("user.city", city);
		post(url, params, listener);
	}
	
	/**
	 * Posts to the same updateUser endpoint as updateUser, but with only the id and tags, so no
	 * other profile field goes into this request.
	 */
	public void updateUserTags(int userId, String tags, APIRequestListener listener){
		String url = "http://service.example/api/user/updateUser";
		RequestParams params = new RequestParams();
		params.put("user.id", userId);
		params.put("user.tags", tags);
		post(url, params, listener);
	}
	
	public void setUserHead(int userId, File file, APIRequestListener listener){
		String url = "http://service.example/api/user/setUserHead";
		RequestParams params = new RequestParams();
		params.put("user.id", userId);
		// If the file cannot be opened, the listener gets ERR with a null result, the exception
		// message and 0. The method then returns before post, so no request is made.
		try {
			params.put("user.head", file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			listener.onCompleted(RequestListener.ERR, null, e.getMessage(), 0);
			return;
		}
		post(url, params, listener);
	}
	
	/**
	 * The contact is added before the file. If the file cannot be opened, the method fails the
	 * same way setUserHead does and sends nothing.
	 */
	public void applyRealNameAuth(int userId, File file, String contact, APIRequestListener listener){
		String url = "http://service.example/api/user/applyRealNameAuth";
		RequestParams params = new RequestParams();
		params.put("user.id", userId);
		params.put("apply.contact", contact);
		try {
			params.put("apply.card", file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			listener.onCompleted(RequestListener.ERR, null, e.getMessage(), 0);
			return;
		}
		post(url, params, listener);
	}
	
	public void realNameAuthByCode(int userId, String code, APIRequestListener listener){
		String url = "http://service.example/api/user/realNameAuthByCode";
		RequestParams params = new RequestParams();
		params.put("user.id", userId);
		params.put("code", code);
		post(url, params, listener);
	}
	
	/**
	 * userId goes under like.user and who under like.who. delike and isLikeExist send the
	 * identical pair and differ only in the endpoint.
	 */
	public void like(int userId, int who, APIRequestListener listener){
		String url = "http://service.example/api/user/like";
		RequestParams params = new RequestParams();
		params.put("like.user", userId);
		params.put("like.who", who);
		post(url, params, listener);
	}
	
	public void delike(int userId, int who, APIRequestListener listener){
		String url = "http://service.example/api/user/delike";
		RequestParams params = new RequestParams();
		params.put("like.user", userId);
		params.put("like.who", who);
		post(url, params, listener);
	}
	
	public void isLikeExist(int userId, int who, APIRequestListener listener){
		String url = "http://service.example/api/user/isLikeExist";
		RequestParams params = new RequestParams();
		params.put("like.user", userId);
		params.put("like.who", who);
		post(url, params, listener);
	}
	
	public void getUserMagicCount(int userId, APIRequestListener listener) {
		String url = "http://service.example/api/user/getUserMagicCount";
		RequestParams params = new RequestParams();
		params.put("user.id", userId);
		post(url, params, listener);
	}
	
	public void getUserCredit(int userId, APIRequestListener listener){
		String url = "http://service.example/api/user/getUserCredit";
		RequestParams params = new RequestParams();
		params.put("user.id", userId);
		post(url, params, listener);
	}
	
	/**
	 * Looks the user up by the third_party and identifier pair. These keys are plain names, not
	 * dotted user.* keys, and bindThirdParty reuses them with a user id added.
	 */
	public void getUserByThirdParty(String thirdParty, String identifier, APIRequestListener listener){
		String url = "http://service.example/api/user/getUserByThirdParty";
		RequestParams params = new RequestParams();
		params.put("third_party", thirdParty);
		params.put("identifier", identifier);
		post(url, params, listener);
	}
	
	public void bindThirdParty(int userId, String thirdParty, String identifier, APIRequestListener listener){
		String url = "http://service.example/api/user/bindThirdParty";
		RequestParams params = new RequestParams();
		params.put("user.id", userId);
		params.put("third_party", thirdParty);
		params.put("identifier", identifier);
		post(url, params, listener);
	}

	public void sendBindCaptcha(String account, APIRequestListener listener) {
		String url = "http://service.example/api/user/sendBindCaptcha";
		RequestParams params = new RequestParams();
		params.put("user.account", account);
		post(url, params, listener);
	}
	
	/**
	 * Sends the same account and captcha keys as checkCaptcha, but to the bind endpoint.
	 */
	public void checkBindCaptcha(String account, String captcha, APIRequestListener listener){
		String url = "http://service.example/api/user/checkBindCaptcha";
		RequestParams params = new RequestParams();
		params.put("user.account", account);
		params.put("captcha", captcha);
		post(url, params, listener);
	}

	/**
	 * Posts to the image endpoint, not the user one. Here the user id goes under the plain key
	 * user, not user.id.
	 */
	public void uploadPic(int subjectId, String type, int id, int userId, File file, APIRequestListener listener) {
		String url = "http://service.example/api/image/uploadActivityImage";
		RequestParams params = new RequestParams();
		params.put("user", userId);
		// A subjectId of 0 is treated as absent. For example, uploadPic(0, t, 5, 9, f, l) sends
		// user, type, id and img with no subjectId, while a subjectId of 3 adds subjectId=3.
		if(subjectId != 0)
			params.put("subjectId", subjectId);
		params.put("type", type);
		params.put("id", id);
		// An unopenable file is reported to the listener as ERR and nothing is posted, the same
		// way as in setUserHead.
		try {
			params.put("img", file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			listener.onCompleted(RequestListener.ERR, null, e.getMessage(), 0);
			return;
		}
		post(url, params, listener);
	}

	/**
	 * Sends the subject type, subject id and user. cancelConcern repeats these three keys.
	 */
	public void concern(String subjectType, int subjectId, int userId, APIRequestListener listener) {
		String url = "http://service.example/api/concern/concern";
		RequestParams params = new RequestParams();
		params.put("concern.type", subjectType);
		params.put("concern.subjectId", subjectId);
		params.put("concern.user", userId);
		post(url, params, listener);
	}

	/**
	 * Sends the same three keys as concern, plus concern.id.
	 */
	public void cancelConcern(String subjectType, int subjectId, int userId, int id, APIRequestListener listener) {
		String url = "http://service.example/api/concern/cancelConcern";
		RequestParams params = new RequestParams();
		params.put("concern.type", subjectType);
		params.put("concern.subjectId", subjectId);
		params.put("concern.user", userId);
		params.put("concern.id", id);
		post(url, params, listener);
	}
}
