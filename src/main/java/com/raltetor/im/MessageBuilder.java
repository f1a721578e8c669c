/*
 * Builds IM payload envelopes of the form {"type": ..., "data": {...}}. Each builder calls
 * buildCommonJSON for the shell, then puts its fields into the nested data object. The nested
 * interfaces hold the allowed values for the "type" field inside data.
 */
package com.raltetor.im;

import com.alibaba.fastjson.JSONObject;

public class MessageBuilder {
	public static final String TYPE_CHAT = "chat";
	public static final String TYPE_INVITE = "invite";
	public static final String TYPE_SYSTEM = "system";
	public static final String TYPE_ACTIVITY = "activity";
	public static final String TYPE_NEW_FRIEND = "newfriend";

	public JSONObject buildChatMessage(String content) {
		JSONObject chat = buildCommonJSON(TYPE_CHAT);
		JSONObject data = chat.getJSONObject("data");
		data.put("content", content);
		return chat;
	}

	public JSONObject buildSystemMessage() {
		JSONObject system = buildCommonJSON(TYPE_SYSTEM);
		// The system message is returned with an empty data object.
		system.getJSONObject("data");
		return system;
	}

	public JSONObject buildActivityMessage() {
		JSONObject activity = buildCommonJSON(TYPE_ACTIVITY);
		activity.getJSONObject("data");
		return activity;
	}

	public JSONObject buildNewFriendMessage(int userId, String type) {
		JSONObject newfriend = buildCommonJSON(TYPE_NEW_FRIEND);
		JSONObject data = newfriend.getJSONObject("data");
		data.put("userId", userId);
		data.put("type", type);
		return newfriend;
	}
	
	public JSONObject buildInviteMessage(int inviteid, String type) {
		JSONObject invite = buildCommonJSON(TYPE_INVITE);
		JSONObject data = invite.getJSONObject("data");
		// The key is written as "inviteid", unlike "userId" in the new-friend message.
		data.put("inviteid", inviteid);
		data.put("type", type);
		return invite;
	}
	
	public static interface InviteType {
		String invite = "invite";
		String accept = "accept";
		String reject = "reject";
		String cancel = "cancel";
	}
	
	public static interface NewFriendType {
		String master = "master";
		String apprentice = "apprentice";
		String accept = "accept";
	}

	/**
	 * The data map is stored as a JSONObject, so getJSONObject in the builders returns this same
	 * instance and their puts end up in the returned message.
	 */
	private JSONObject buildCommonJSON(String type) {
		JSONObject messageJSON = new JSONObject();
		messageJSON.put("type", type);

		JSONObject data = new JSONObject();
		messageJSON.put("data", data);
		return messageJSON;
	}

}
