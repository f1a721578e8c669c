/*
 * Turns mentor and apprentice request notices into list rows that show the requesting user, a
 * request message and the notice time. getView reuses rows through a ViewHolder kept in the view
 * tag and sets a message by the notice's data type, which the "ignore" and "done" flags can then
 * replace. Tapping the head image opens MentorUserInfoActivity for that user's id. getTimeStr
 * formats the time with a morning or afternoon prefix.
 */
package com.raltetor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.raltetor.R;
import com.raltetor.activity.MentorUserInfoActivity;
import com.raltetor.format.ModelFormat;
import com.raltetor.util.UserHeadImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class NoticeNewFriendListAdapter extends BaseAdapter {

	private List<JSONObject> notices;
	private Context context;

	public NoticeNewFriendListAdapter(Context context, List<JSONObject> notices) {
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

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.view_notice_new_friend_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.timeTextView = (TextView) convertView
					.findViewById(R.id.time_text_view);
			viewHolder.headImageView = (ImageView) convertView
					.findViewById(R.id.head_image_view);
			viewHolder.nameTextView = (TextView) convertView
					.findViewById(R.id.name_text_view);
			viewHolder.messageTextView = (TextView) convertView
					.findViewById(R.id.message_text_view);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		JSONObject noticeJSON = notices.get(position);
		String type = noticeJSON.getJSONObject("data").getString("type");
		viewHolder.timeTextView.setText(getTimeStr(position));

		// A row gets a name, message, image and click target only when the notice has a "user"
		// entry and its data carries a type.
		if (noticeJSON.containsKey("user") && type != null) {
			final JSONObject userJSON = noticeJSON.getJSONObject("user");

			switch (type) {
			case "master":
				viewHolder.messageTextView.setText("请求拜您为导师");
				break;
			case "apprentice":
				viewHolder.messageTextView.setText("请求收您为门徒");
				break;
			case "accept":
				viewHolder.messageTextView.setText("同意了您的请求");
				break;
			}

			// The flags are checked after the type message, so they win over it, and "ignore"
			// beats "done": a notice holding both shows the ignored text in grey 0xFFCCCCCC. The
			// color is set in both branches because a recycled row keeps the color of the last
			// notice it showed.
			if (noticeJSON.containsKey("ignore")) {
				viewHolder.messageTextView.setTextColor(0xFFCCCCCC);
				viewHolder.messageTextView.setText("已忽略");
			} else {
				viewHolder.messageTextView.setTextColor(0xFFE23B3B);

				if (noticeJSON.containsKey("done")) {
					viewHolder.messageTextView.setText("已处理");
				}
			}

			viewHolder.nameTextView.setText(ModelFormat
					.formatUserFullname(userJSON));
			UserHeadImageLoader.loadUserHeadImage(context,
					viewHolder.headImageView, userJSON);

			// The listener is replaced on every bind, so a recycled row opens the user it shows
			// now; userJSON is final so that the anonymous class can capture it.
			viewHolder.headImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							MentorUserInfoActivity.class);
					// The id comes from the same user object that supplied the row's name and
					// image, so the tap opens the profile the row shows.
					intent.putExtra("userId", userJSON.getInteger("id"));
					context.startActivity(intent);
				}
			});
		} else {
			// Until its user is known the row shows nobody, not the user a recycled row showed.
			viewHolder.nameTextView.setText("");
			viewHolder.messageTextView.setText("");
			// Cancels any Glide load still pending for this ImageView and clears it, so an image
			// requested for the row's earlier user cannot appear later.
			Glide.clear(viewHolder.headImageView);
			viewHolder.headImageView.setOnClickListener(null);
		}

		return convertView;
	}

	/**
	 * Same 12-hour format as the invite notices: a notice at 09:40 local time shows as "上午 09:40",
	 * and one at 21:40 as "下午 09:40".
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

	private class ViewHolder {
		TextView timeTextView;
		ImageView headImageView;
		TextView nameTextView;
		TextView messageTextView;
	}

}
