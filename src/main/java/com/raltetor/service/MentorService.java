/*
 * Manages mentor relations and user-defined groups. addMentor records a master and apprentice
 * pair, and the group methods create, rename, delete and list groups and move users in and out of
 * them. The rest list candidates, colleagues, schoolmates and relation counts. addCustomGroup
 * sends only an owner and a name, so every per-group call depends on a group.id supplied by the
 * server. Each method is a stateless post with a fresh parameter set.
 */
package com.raltetor.service;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.raltetor.common.APIRequestListener;

public class MentorService extends BaseService {

	public MentorService(Context context) {
		super(context);
	}
	
	/**
	 * 获取可以收为徒弟的列表
	 * @param requestListener
	 */
	public void getIntrestedUsersList(APIRequestListener requestListener)
	{
		// Sends no parameters at all, so the candidate list is not narrowed to any user on the
		// client side.
		String url = "http://api.example/api/mentor/getIntrestedUsersList";
		RequestParams params = new RequestParams();
		post(url, params, requestListener);
	}

	
	/**
	 * 添加徒弟
	 * @param master 师傅id
	 * @param apprentice 徒弟id
	 * @param requestListener
	 */
	public void addMentor(int master,int apprentice,APIRequestListener requestListener)
	{
		String url = "http://api.example/api/mentor/addMentor";
		RequestParams params = new RequestParams();
		
		// master and apprentice go under unprefixed names, and swapping the arguments reverses the
		// relation that is recorded.
		params.put("master",master);
		params.put("apprentice", apprentice);
		
		post(url, params, requestListener);
	}
	
	/**
	 * 获取关系链数量
	 * @param userId 用户id
	 * @param requestListener
	 */
	public void getMentorRelationCount(int userId,APIRequestListener requestListener)
	{
		String url = "http://api.example/api/mentor/getMentorRelationCount";
		RequestParams params = new RequestParams();
		params.put("user.id", userId);
		post(url, params, requestListener);
	}
	
	/**
	 * 添加自定义分组
	 * @param userId 用户id
	 * @param name 分组名称
	 * @param requestListener
	 */
	public void addCustomGroup(int userId,String name,APIRequestListener requestListener)
	{
		String url = "http://api.example/api/mentor/addCustomGroup";
		RequestParams params = new RequestParams();
		// The new group is tied to its owner through group.user; no group.id is sent because the
		// group has none yet.
		params.put("group.user", userId);
		params.put("group.name", name);
		post(url, params, requestListener);
	}
	
	/**
	 * 获取自定义分组列表
	 * @param userId 用户id
	 * @param requestListener
	 */
	public void getCustomGroups(int userId,APIRequestListener requestListener)
	{
		String url = "http://api.example/api/mentor/getCustomGroups";
		RequestParams params = new RequestParams();
		params.put("user.id", userId);
		post(url, params, requestListener);
	}
	
	/**
	 * 获取分组下用户列表
	 * @param groupId 分组id
	 * @param requestListener
	 */
	public void getGroupUsersList(int groupId,APIRequestListener requestListener)
	{
		String url = "http://api.example/api/mentor/getGroupUsersList";
		RequestParams params = new RequestParams();
		params.put("group.id", groupId);
		post(url, params, requestListener);
	}
	
	/**
	 * 添加用户到分组里去
	 * @param groupId 分组id
	 * @param userId 用户id
	 * @param requestListener
	 */
	public void addUserToGroup(int groupId,int userId,APIRequestListener requestListener)
	{
		// Sends the same group.id and user.id pair as removeUserFromGroup, so the two stay
		// symmetric.
		String url = "http://api.example/api/mentor/addUserToGroup";
		RequestParams params = new RequestParams();
		params.put("group.id", groupId);
		params.put("user.id", userId);
		post(url, params, requestListener);
	}
	
	/**
	 * 获取自定义组
	 * @param groupId 组id
	 * @param requestListener
	 */
	public void getGroup(int groupId,APIRequestListener requestListener)
	{
		// The method is named getGroup, but the endpoint it calls is getCustomGroup; it fetches
		// one group by group.id.
		String url = "http://api.example/api/mentor/getCustomGroup";
		RequestParams params = new RequestParams();
		params.put("group.id", groupId);
		post(url, params, requestListener);
	}
	
	/**
	 * 更新组
	 * @param groupId 组id
	 * @param name 新组名
	 * @param requestListener
	 */
	public void updateGroup(int groupId,String name,APIRequestListener requestListener)
	{
		// Only the name can be changed, and group.id selects which group is renamed.
		String url = "http://api.example/api/mentor/updateGroup";
		RequestParams params = new RequestParams();
		params.put("group.id", groupId);
		params.put("group.name", name);
		post(url, params, requestListener);
	}
	
	/**
	 * 删除组
	 * @param groupId 组id
	 * @param requestListener
	 */
	public void deleteGroup(int groupId,APIRequestListener requestListener)
	{
		String url = "http://api.example/api/mentor/deleteGroup";
		RequestParams params = new RequestParams();
		params.put("group.id", groupId);
		post(url, params, requestListener);
	}
	
	/**
	 * 获取同事列表
	 * @param userId
	 * @param requestListener
	 */
	public void getCollegues(int userId,APIRequestListener requestListener)
	{
		// getCollegues and getSchoolmates differ only in endpoint, and each sends just user.id.
		String url = "http://api.example/api/mentor/getCollegues";
		RequestParams params = new RequestParams();
		params.put("user.id", userId);
		post(url, params, requestListener);
	}

	/**
	 * 获取同学记录
	 * @param userId
	 * @param requestListener
	 */
	public void getSchoolmates(int userId, APIRequestListener requestListener) {
		String url = "http://api.example/api/mentor/getSchoolmates";
		RequestParams params = new RequestParams();
		params.put("user.id", userId);
		post(url, params, requestListener);
	}
	
	/**
	 * 从分组中移除用户
	 * @param groupId 分组id
	 * @param userId 用户id
	 * @param requestListener
	 */
	public void removeUserFromGroup(int groupId,int userId,APIRequestListener requestListener)
	{
		String url = "http://api.example/api/mentor/removeUserFromGroup";
		RequestParams params = new RequestParams();
		params.put("group.id", groupId);
		params.put("user.id", userId);
		post(url, params, requestListener);
	}
}
