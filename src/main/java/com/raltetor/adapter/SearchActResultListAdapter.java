/*
 * Turns a list of activity search results into rows with the same layout and fields as the
 * activity rows of SearchActListAdapter: title, reward, date and time, creator name, title and
 * head image, and a type badge. getView reuses rows through a ViewHolder stored in the view tag.
 * It rebinds every one of those fields on each call, so nothing from the row's previous activity
 * is left. Activities with no "userInfo" get fixed official labels in place of creator details.
 */
package com.raltetor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.raltetor.App;
import com.raltetor.R;
import com.raltetor.format.ModelFormat;
import com.raltetor.util.UserHeadImageLoader;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.List;

public class SearchActResultListAdapter extends BaseAdapter {

	private Context context;
	private List<JSONObject> data;

	public SearchActResultListAdapter(Context context, List<JSONObject> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		JSONObject actJSON = (JSONObject) getItem(position);
		JSONObject userJSON = actJSON.getJSONObject("userInfo");
		ViewHolder viewHolder;

		// Only a freshly inflated row runs these lookups; a recycled row returns its holder from
		// the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.view_search_act_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.headImageView = (ImageView) convertView
					.findViewById(R.id.head_image_view);
			viewHolder.titleTextView = (TextView) convertView
					.findViewById(R.id.title_text_view);
			viewHolder.nameTextView = (TextView) convertView
					.findViewById(R.id.name_text_view);
			viewHolder.infoTextView = (TextView) convertView
					.findViewById(R.id.info_text_view);
			viewHolder.typeTextView = (TextView) convertView
					.findViewById(R.id.type_text_view);
			viewHolder.rewardTextView = (TextView) convertView
					.findViewById(R.id.reward_text_view);
			viewHolder.timeTextView = (TextView) convertView
					.findViewById(R.id.time_text_view);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.titleTextView.setText(actJSON.getString("name"));

		int reward = actJSON.getInteger("reward");
		viewHolder.rewardTextView.setText(ModelFormat
				.formatRewardString(reward));

		// Timestamp.valueOf accepts only yyyy-mm-dd hh:mm:ss with optional fractions, and the
		// result is formatted again without seconds, so a value ending in "08:30:45" shows ending
		// in "08:30".
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String timeStr = dateFormat.format(Timestamp.valueOf(actJSON
				.getString("time")));
		viewHolder.timeTextView.setText(timeStr);

		if (userJSON != null) {
			viewHolder.nameTextView.setText(ModelFormat
					.formatUserFullname(userJSON));
			viewHolder.infoTextView.setText(ModelFormat
					.formatUserTitle(userJSON));
			UserHeadImageLoader.loadUserHeadImage(context,
					viewHolder.headImageView, userJSON);
			String type = actJSON.getString("type");
			// The badge color comes from the data manager as bare hex digits; the "#" is added
			// because Color.parseColor needs it.
			String rgb = App.instance.getDataManager().getActivityTypeColor(
					type);
			viewHolder.typeTextView.setText(type);
			viewHolder.typeTextView.setBackgroundColor(Color
					.parseColor("#" + rgb));
		} else {
			viewHolder.nameTextView.setText("门徒");
			viewHolder.infoTextView.setText("");
			// Glide.clear cancels any image still loading into this view and empties it, so an
			// official activity never shows a creator image left over from reuse.
			Glide.clear(viewHolder.headImageView);
			String type = "官方";
			viewHolder.typeTextView.setText(type);
			viewHolder.typeTextView.setBackgroundColor(Color
					.parseColor("#3658f6"));
		}

		return convertView;
	}

	private class ViewHolder {
		ImageView headImageView;
		TextView titleTextView;
		TextView nameTextView;
		TextView infoTextView;
		TextView rewardTextView;
		TextView timeTextView;
		TextView typeTextView;
	}

}
