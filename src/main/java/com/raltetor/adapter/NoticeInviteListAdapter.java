/*
 * Turns a list of invite notices into list rows that show the other party's name and head image, a
 * message chosen by the notice's data type, and the notice time. getView reuses a recycled row by
 * pulling its cached views from the view tag, or inflates a new row and stores a ViewHolder there.
 * The invite object nested in each notice decides which user is shown. getTimeStr reads the same
 * notice again to format its time.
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class NoticeInviteListAdapter extends BaseAdapter {

	private List<JSONObject> notices;
	private Context context;

	public NoticeInviteListAdapter(Context context, List<JSONObject> notices) {
		this.context = context;
		this.notices = notices;
	}

	@Override
	public int getCount() {
		return notices.size();
	}

	@Override
	public Object getItem(int position) {
		return notices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		// A view handed back for reuse was built in this branch, so its tag is always this
		// adapter's ViewHolder, and the findViewById lookups run once per inflated row.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.view_notice_invite_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.descriptionPart = convertView
					.findViewById(R.id.description_part);
			viewHolder.headImageView = (ImageView) convertView
					.findViewById(R.id.head_image_view);
			viewHolder.timeTextView = (TextView) convertView
					.findViewById(R.id.time_text_view);
			viewHolder.nameTextView = (TextView) convertView
					.findViewById(R.id.name_text_view);
			viewHolder.messageTextView = (TextView) convertView
					.findViewById(R.id.message_text_view);
			viewHolder.descriptionTextView = (TextView) convertView
					.findViewById(R.id.description_text_view);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		JSONObject noticeJSON = notices.get(position);
		JSONObject dataJSON = noticeJSON.getJSONObject("data");
		JSONObject inviteJSON = noticeJSON.getJSONObject("invite");
		String type = dataJSON.getString("type");
		// The time is set before the checks below, so a row whose notice has no invite or no type
		// still shows its time.
		viewHolder.timeTextView.setText(getTimeStr(position));

		if (inviteJSON != null && type != null) {
			JSONObject userJSON = null;

			// The type picks whose profile the row shows. "invite" shows the sender with its
			// description, while "reject" and "accept" show the recipient; the description part is
			// hidden for every type but "invite".
			switch (type) {
			case "invite":
				userJSON = inviteJSON.getJSONObject("fromUser");
				viewHolder.messageTextView.setText("向您发起邀约");
				viewHolder.descriptionTextView.setText(inviteJSON
						.getString("description"));
				viewHolder.descriptionPart.setVisibility(View.VISIBLE);
				break;
			case "reject":
				userJSON = inviteJSON.getJSONObject("toUser");
				viewHolder.messageTextView.setText("拒绝了您的邀约");
				viewHolder.descriptionPart.setVisibility(View.GONE);
				break;
			case "accept":
				userJSON = inviteJSON.getJSONObject("toUser");
				viewHolder.messageTextView.setText("接受了您的邀约");
				viewHolder.descriptionPart.setVisibility(View.GONE);
				break;
			case "cancel":
				// For "cancel" and "update" either side may have acted, so the row shows whoever
				// is not the current user: with from = 7 and own id 7 it shows toUser, and with
				// own id 9 it shows fromUser.
				int fromId = inviteJSON.getInteger("from");
				int selfId = App.instance.getDataManager().user
						.getInteger("id");
				if (fromId == selfId)
					userJSON = inviteJSON.getJSONObject("toUser");
				else
					userJSON = inviteJSON.getJSONObject("fromUser");
				viewHolder.messageTextView.setText("取消了邀约");
				viewHolder.descriptionPart.setVisibility(View.GONE);
				break;
			case "update":
				fromId = inviteJSON.getInteger("from");
				selfId = App.instance.getDataManager().user.getInteger("id");
				if (fromId == selfId)
					userJSON = inviteJSON.getJSONObject("toUser");
				else
					userJSON = inviteJSON.getJSONObject("fromUser");
				viewHolder.messageTextView.setText("修改了邀约信息");
				viewHolder.descriptionPart.setVisibility(View.GONE);
				break;
			}

			viewHolder.nameTextView.setText(ModelFormat
					.formatUserFullname(userJSON));
			UserHeadImageLoader.loadUserHeadImage(context,
					viewHolder.headImageView, userJSON);
		}

		return convertView;
	}

	/**
	 * Reads the notice's "time" as milliseconds since the epoch and formats it on a 12-hour clock,
	 * adding the morning or afternoon marker from the local hour: 14:05 gives "下午 02:05", 12:30
	 * gives "下午 12:30" because getHours returns 12, and 00:15 gives "上午 12:15".
	 */
	private String getTimeStr(int position) {
		long time = ((JSONObject) getItem(position)).getLong("time");
		Date date = new Date(time);
		SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm");
		String timeStr = dateFormat.format(date);

		if (date.getHours() < 12)
			timeStr = "上午 " + timeStr;
		else
			timeStr = "下午 " + timeStr;

		return timeStr;
	}

	/**
	 * Holds the row's subviews, found once at inflate time and kept in the row's tag for reuse.
	 */
	private class ViewHolder {
		View descriptionPart;
		ImageView headImageView;
		TextView timeTextView;
		TextView nameTextView;
		TextView messageTextView;
		TextView descriptionTextView;
	}

}
