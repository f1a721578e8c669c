/*
 * Lists invitations from a list the caller supplies. Each row shows the other party's name and
 * head image, a status line chosen from the invitation state and the current user's role, the time
 * and the ticket amount. The signed-in user's id from App's data manager decides which user is
 * shown, the status wording and the ticket label.
 */
package com.raltetor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.raltetor.App;
import com.raltetor.R;
import com.raltetor.format.ModelFormat;
import com.raltetor.util.UserHeadImageLoader;

import java.util.List;

/**
 * 邀约列表适配器
 */
public class MyInviteListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference, so changes to the caller's list appear after notifyDataSetChanged.
	 */
	private List<JSONObject> data;
	
	public MyInviteListAdapter(Context context, List<JSONObject> data) {
		this.context = context;
		this.data = data;
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		
		if (convertView == null) {
			convertView = LayoutInflater.from(context)
				.inflate(R.layout.view_my_invite_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.headImageView = (ImageView) convertView.findViewById(R.id.head_image_view);
			viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.name_text_view);
			viewHolder.messageTextView = (TextView) convertView.findViewById(R.id.message_text_view);
			viewHolder.timeTextView = (TextView) convertView.findViewById(R.id.time_text_view);
			viewHolder.rewardTextView = (TextView) convertView.findViewById(R.id.reward_text_view);
			viewHolder.rewardTitleTextView = (TextView) convertView.findViewById(R.id.reward_title_text_view);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		JSONObject json = data.get(position);
		
		// Shows the other party: toUser by default, but fromUser when toUser is the signed-in
		// user.
		JSONObject userJSON = json.getJSONObject("toUser");
		int myUserId = App.instance.getDataManager().user.getInteger("id");
		if (userJSON.getInteger("id") == myUserId) {
			userJSON = json.getJSONObject("fromUser");
		}
		
		viewHolder.nameTextView.setText(ModelFormat.formatUserFullname(userJSON));
		UserHeadImageLoader.loadUserHeadImage(context, viewHolder.headImageView, 
				userJSON);
		
		String message = getMessage(json);
		viewHolder.messageTextView.setText(message);
		
		// The sender and the receiver get different labels for the same reward value.
		if (json.getInteger("from") == myUserId) {
			viewHolder.rewardTitleTextView.setText("所需门票");
		} else {
			viewHolder.rewardTitleTextView.setText("收取门票");
		}
		
		viewHolder.timeTextView.setText(json.getString("time"));
		// "reward" is shown as its raw string with the ticket suffix, so 20 shows as "20门票".
		viewHolder.rewardTextView.setText(json.getString("reward") + "门票");
		
		return convertView;
	}
	
	/**
	 * Picks the text by role first (the sender when "from" equals my id), then by state: -1
	 * declined, 0 pending, 1 accepted, 2 done, -2 cancelled. Any other state returns null.
	 */
	private String getMessage(JSONObject json) {
		int myUserId = App.instance.getDataManager().user.getInteger("id");
		// getInteger is unboxed here, so a missing "state" or "from" throws NullPointerException.
		int state = json.getInteger("state");
		if (json.getInteger("from") == myUserId) {
			// 如果是我发出的邀约
			switch (state) {
			case -1: // 拒绝
				return "拒绝了您的邀约";
			case 0: // 待定
				return "等待对方接受邀约";
			case 1: // 接受
				return "已经接受了您的邀约";
			case 2: // 完成
				return "邀约已完成";
			case -2: // 取消
				return "该邀请已取消";
			}
		} else {
			// 如果是别人发给我的邀约
			switch (state) {
			case -1: // 拒绝
				return "您已经拒绝了该邀请";
			case 0: // 待定
				return "向您发出邀约";
			case 1: // 接受
				return "您已经接受了该邀约";
			case 2: // 完成
				return "邀约已完成";
			case -2: // 取消
				return "该邀请已取消";
			}
		}
		return null;
	}
	
	private class ViewHolder {
		ImageView headImageView;
		TextView nameTextView;
		TextView messageTextView;
		TextView timeTextView;
		TextView rewardTextView;
		TextView rewardTitleTextView;
	}
}
