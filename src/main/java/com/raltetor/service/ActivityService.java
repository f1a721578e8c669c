/*
 * Wraps the activity, gossip-posting and concern endpoints of the remote API as one-call methods.
 * Each method builds a fresh RequestParams from its arguments under dotted names such as
 * activity.id or apply.user, then passes it with a fixed endpoint URL and the caller's listener to
 * the inherited post. No state is kept between calls, so the methods can be called in any order.
 * The server's reply reaches the caller only through the APIRequestListener.
 */
package com.raltetor.service;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.raltetor.common.APIRequestListener;

import java.util.List;
import java.util.Map;

public class ActivityService extends BaseService {

	/**
	 * Passes the context up to BaseService, which uses it to obtain the RequestManager that every
	 * method here posts through.
	 */
	public ActivityService(Context context) {
		super(context);
	}

	/**
	 * Takes userId before the activity id and sends both; swapping the two int arguments would
	 * silently query a different activity.
	 */
	public void getActivity(int userId,int id,APIRequestListener requestListener)
	{
		String url = "http://api.example/api/activity/getActivity";
		RequestParams params = new RequestParams();
		params.put("activity.id", id);
		params.put("user.id", userId);
		post(url, params, requestListener);
	}


	/**
	 * Sends activity.id first, then copies every map entry under an "activity." prefix, so {name:
	 * "Run", number: 5} adds activity.name=Run and activity.number=5; an empty map sends only the
	 * id, and a null map throws at keySet.
	 */
	public void updateActivity(int id, Map<String, Object> activity,APIRequestListener requestListener) {
		String url = "http://api.example/api/activity/updateActivity";
		RequestParams params = new RequestParams();
		params.put("activity.id", id);

		// The keys are copied into an array before the loop, and each value is looked up again by
		// key and put as a plain Object.
		String[] keys = activity.keySet().toArray(new String[] {});
		for (String key : keys) {
			params.put("activity." + key, activity.get(key));
		}

		post(url, params, requestListener);
	}

	/**
	 * 获取所有可用的活动类型
	 * 
	 * @param requestListener
	 */
	public void getActivityTypes(APIRequestListener requestListener) {
		// Posts an empty parameter set, so the endpoint URL alone selects what is returned.
		String url = "http://api.example/api/activity/getActivityTypes";
		RequestParams params = new RequestParams();
		post(url, params, requestListener);
	}

	/**
	 * 获取活动评论列表
	 * 
	 * @param activityId
	 * @param requestListener
	 */
	public void getComments(int activityId, APIRequestListener requestListener) {
		String url = "http://api.example/api/activity/getComments";
		RequestParams params = new RequestParams();
		params.put("activity.id", activityId);
		post(url, params, requestListener);
	}

	/**
	 * 评论活动
	 * 
	 * @param activityId
	 * @param userId
	 * @param content
	 * @param requestListener
	 */
	public void comment(int activityId, int userId, String content,
			APIRequestListener requestListener) {
		String url = "http://api.example/api/activity/comment";
		RequestParams params = new RequestParams();
		// The comment is linked to its activity through comment.activity rather than activity.id,
		// and to its author through comment.user.
		params.put("comment.activity", activityId);
		params.put("comment.user", userId);
		params.put("comment.content", content);
		post(url, params, requestListener);
	}

	/**
	 * 获取报名用户列表
	 * 
	 * @param activityId
	 * @param requestListener
	 */
	public void getApplies(int activityId, APIRequestListener requestListener) {
		String url = "http://api.example/api/activity/getApplies";
		RequestParams params = new RequestParams();
		params.put("activity.id", activityId);
		post(url, params, requestListener);
	}

	/**
	 * 报名活动
	 * 
	 * @param activityId
	 * @param userId
	 * @param requestListener
	 */
	public void apply(int activityId, int userId,
			APIRequestListener requestListener) {
		// apply, cancelApply and isApplied send the identical apply.activity and apply.user pair
		// and differ only in URL, so renaming one of these keys means changing all three methods.
		String url = "http://api.example/api/activity/apply";
		RequestParams params = new RequestParams();
		params.put("apply.activity", activityId);
		params.put("apply.user", userId);
		post(url, params, requestListener);
	}

	/**
	 * 取消报名
	 * 
	 * @param activityId
	 * @param userId
	 * @param requestListener
	 */
	public void cancelApply(int activityId, int userId,
			APIRequestListener requestListener) {
		String url = "http://api.example/api/activity/cancelApply";
		RequestParams params = new RequestParams();
		params.put("apply.activity", activityId);
		params.put("apply.user", userId);
		post(url, params, requestListener);
	}

	/**
	 * 判断用户是否已经报名
	 * 
	 * @param activityId
	 * @param userId
	 * @param requestListener
	 */
	public void isApplied(int activityId, int userId,
			APIRequestListener requestListener) {
		String url = "http://api.example/api/activity/isApplied";
		RequestParams params = new RequestParams();
		params.put("apply.activity", activityId);
		params.put("apply.user", userId);
		post(url, params, requestListener);
	}

	/**
	 * 获取已完成/未完成活动
	 * 
	 * @param userId
	 * @param done
	 * @param requestListener
	 */
	public void getUserActivities(int userId, boolean done,Boolean all,
			APIRequestListener requestListener) {
		// done is boxed with Boolean.valueOf, while all is put as the Boolean object it arrives
		// as, null included, leaving its encoding to RequestParams.
		String url = "http://api.example/api/activity/getUserActivities";
		RequestParams params = new RequestParams();
		params.put("user.id", userId);
		params.put("done", Boolean.valueOf(done));
		params.put("all", all);
		post(url, params, requestListener);
	}

	/**
	 * 创建活动
	 * 
	 * @param userId
	 * @param title
	 * @param type
	 * @param tags
	 * @param number
	 * @param reward
	 * @param city
	 * @param location
	 * @param expectTime
	 * @param requestListener
	 */
	public void createActivity(String reward_points,String parent_type,int userId, String title,
			String type, String tags, int number, int reward, String city,String location,
			String expectTime, String description, APIRequestListener requestListener) {
		// Maps title to activity.name and expectTime to activity.time. reward_points and
		// parent_type are sent as strings, while reward and number are sent as ints; the argument
		// order differs from QandACreate.
		String url = "http://api.example/api/activity/createActivity";
		RequestParams params = new RequestParams();
		params.put("activity.user", userId);
		params.put("activity.name", title);
		params.put("activity.type", type);
		params.put("activity.tags", tags);
		params.put("activity.number", number);
		params.put("activity.reward", reward);
		params.put("activity.city", city);
		params.put("activity.location", location);
		params.put("activity.time", expectTime);
		params.put("activity.description", description);
		params.put("activity.parent_type", parent_type);
		params.put("activity.reward_points", reward_points);
		post(url, params, requestListener);
	}
	/**
	 * Posts to the same createActivity endpoint but sends no activity.location, activity.time or
	 * activity.reward_points, and takes reward before number, the reverse of createActivity's
	 * order.
	 */
	public void QandACreate(String parent_type,int userId, String title,
			String type, String tags, int reward, int number,String city,
			String description, APIRequestListener requestListener) {
		String url = "http://api.example/api/activity/createActivity";
		RequestParams params = new RequestParams();
		params.put("activity.user", userId);
		params.put("activity.name", title);
		params.put("activity.type", type);
		params.put("activity.tags", tags);
		params.put("activity.number", number);
		params.put("activity.reward", reward);
		params.put("activity.city", city);
		params.put("activity.description", description);
		params.put("activity.parent_type", parent_type);
		post(url, params, requestListener);
	}
	/**
	 * Posts to the gossip endpoint rather than an activity one, sending the post's name, content
	 * and author id under gossip.* keys.
	 */
	public void addGossip(String name,String content,int userId,APIRequestListener requestListener) {
		String url = "http://api.example/api/gossip/addGossip";
		RequestParams params = new RequestParams();
		params.put("gossip.name", name);
		params.put("gossip.content", content);
		params.put("gossip.user", userId);
		post(url, params, requestListener);
	}

	/**
	 * 获取活动列表
	 * @param userId
	 * @param requestListener
	 */
	public void getIntrestedActivities(int userId,APIRequestListener requestListener)
	{
		// Only the user id is sent; which activities count as interesting is decided from that id
		// on the server side.
		String url ="http://api.example/api/activity/getIntrestedActivities";
		RequestParams params = new RequestParams();
		params.put("user.id", userId);
		post(url, params, requestListener);
	}
	
	/**
	 * 活动结单
	 * @param activityId
	 * @param userIds
	 * @param requestListener
	 */
	public void settleActivity(int activityId,List<Integer> userIds,APIRequestListener requestListener)
	{
		String url = "http://api.example/api/activity/settleActivity";
		RequestParams params = new RequestParams();
		params.put("activity.id", activityId);
		// Builds a comma-separated id list by adding a comma before every id except the first, so
		// [3, 7, 9] becomes "3,7,9", a single id gives just that id, and an empty list sends user
		// as an empty string.
		String users="";
		for(int i=0;i<userIds.size();i++)
		{
			if(users.length()>0)
				users += ",";
			users+=String.valueOf(userIds.get(i));
		}
		
		params.put("user", users);
		
		post(url, params, requestListener);
	}
	public void guanzhuActivity(String type,int subjectid,int userId,APIRequestListener requestListener)
	{
		// Uses the concern endpoint with a caller-given type string plus subjectid and user;
		// cancelguanzhuActivity sends the same three keys, so the two calls must stay in step.
		String url = "http://api.example/api/concern/concern";
		RequestParams params = new RequestParams();
		params.put("concern.subjectid", subjectid);
		params.put("concern.type", type);
		params.put("concern.user", userId);
		post(url, params, requestListener);
	}
	public void cancelguanzhuActivity(String type,int subjectid,int userId,APIRequestListener requestListener)
	{
		String url = "http://api.example/api/concern/cancelConcern";
		RequestParams params = new RequestParams();
		params.put("concern.subjectid", subjectid);
		params.put("concern.type", type);
		params.put("concern.user", userId);
		post(url, params, requestListener);
	}
	
	/**
	 * 删除活动
	 * @param activityId
	 * @param userId
	 * @param requestListener
	 */
	public void deleteActivity(int activityId,int userId,APIRequestListener requestListener)
	{
		// Posts to the cancelActivity endpoint using unprefixed activity and user keys, unlike the
		// dotted names used elsewhere in this class.
		String url="http://api.example/api/activity/cancelActivity";
		RequestParams params = new RequestParams();
		params.put("activity", activityId);
		params.put("user", userId);
		
		post(url, params, requestListener);
	}
}
