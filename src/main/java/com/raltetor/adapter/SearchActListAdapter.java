/*
 * Backs a PinnedSectionListView on the search screen with two section headers that pin while
 * scrolling, one row of tag views, and then one row per activity. getItemViewType maps each
 * position to one of three view types, and getView hands the row to the builder for that type, so
 * each builder only receives recycled views of its own layout. Tag taps go through
 * OnTagClickListener to the OnTagSelectedListener set by setOnTagSelectedListener, if there is
 * one. Activity rows show the title, reward, time, creator and a colored type badge, or fixed
 * official labels when the activity has no creator info.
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
import com.hb.views.PinnedSectionListView;
import com.raltetor.App;
import com.raltetor.R;
import com.raltetor.format.ModelFormat;
import com.raltetor.util.UserHeadImageLoader;
import com.raltetor.view.FlowLayout;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Row 0 and row 2 are section headers, row 1 is the tag cloud, and rows from 3 on are activities,
 * so row n shows activities.get(n - 3).
 */
public class SearchActListAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

	/**
	 * These are view type ids, and ListView requires them to lie from 0 to getViewTypeCount() - 1,
	 * so a new type needs a new id in that range and a higher count.
	 */
	private static final int TYPE_SECTION = 0;
	private static final int TYPE_ITEM = 1;
	private static final int TYPE_TAGS = 2;

	private Context context;
	private List<String> tags;
	private List<JSONObject> activities;
	/**
	 * May stay null, in which case taps on tags are ignored.
	 */
	private OnTagSelectedListener onTagSelectedListener;

	public SearchActListAdapter(Context context, List<String> tags,
			List<JSONObject> activities) {
		this.context = context;
		this.tags = tags;
		this.activities = activities;
	}

	public void setOnTagSelectedListener(OnTagSelectedListener listener) {
		this.onTagSelectedListener = listener;
	}

	// The first three rows are: section header, tag cloud, section header.
	@Override
	public int getCount() {
		return activities.size() + 3;
	}

	@Override
	public Object getItem(int position) {
		// Rows 0 to 2 have no backing object and return null; position 5 maps to
		// activities.get(2).
		if (position >= 3)
			return activities.get(position - 3);
		else
			return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		View view = null;

		switch (type) {
		case TYPE_SECTION:
			view = getViewForTypeSection(position, convertView, parent);
			break;
		case TYPE_TAGS:
			view = getViewForTypeTags(position, convertView, parent);
			break;
		case TYPE_ITEM:
			view = getViewForTypeItem(position, convertView, parent);
			break;
		}

		return view;
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType can return.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		if (position == 0 || position == 2)
			return TYPE_SECTION;
		else if (position == 1)
			return TYPE_TAGS;
		else
			return TYPE_ITEM;
	}

	/**
	 * Only section headers stay pinned at the top while the list scrolls past them.
	 */
	@Override
	public boolean isItemViewTypePinned(int viewType) {
		return viewType == TYPE_SECTION;
	}

	private View getViewForTypeSection(int position, View convertView,
			ViewGroup parent) {
		String title = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.view_search_list_item_type_section, null);
		}

		// Only positions 0 and 2 reach this builder, since getItemViewType sends no other position
		// here.
		switch (position) {
		case 0:
			title = "热门标签";
			break;
		case 2:
			title = "你可能感兴趣的活动";
			break;
		}

		TextView textView = (TextView) convertView
				.findViewById(R.id.title_text_view);
		textView.setText(title);

		return convertView;
	}

	private View getViewForTypeTags(int position, View convertView,
			ViewGroup parent) {
		FlowLayout tagContainer;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.view_search_list_item_tag_section, null);
		}

		tagContainer = (FlowLayout) convertView.findViewById(R.id.tag_container);

		// Tag views are added only while the container is empty, so a recycled tag row keeps its
		// children and tags are never added twice. A change to the tags list after the first build
		// does not show on a reused row.
		if (tagContainer.getChildCount() == 0) {
			String[] tags = this.tags.toArray(new String[0]);
			TextView tagTextView;

			tagContainer.setHorizontalSpacing(18.0F);
			tagContainer.setVerticalSpacing(12.0F);

			for (String tag : tags) {
				tagTextView = new TextView(context);
				tagTextView.setText(tag);
				tagTextView.setTextColor(Color.RED);
				tagTextView.setBackgroundDrawable(context.getResources()
						.getDrawable(R.drawable.tag_bg));
				tagContainer.addView(tagTextView);

				// The listener reads the tag's text at click time and passes it on to the tag
				// listener.
				tagTextView.setOnClickListener(new OnTagClickListener(
						tagTextView));
			}
		}

		return convertView;
	}

	private View getViewForTypeItem(int position, View convertView,
			ViewGroup parent) {
		// getItem already subtracts the three leading rows, so this is the activity for this row.
		JSONObject actJSON = (JSONObject) getItem(position);
		JSONObject userJSON = actJSON.getJSONObject("userInfo");
		ViewHolder viewHolder;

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

		// "time" is read as a JDBC timestamp string, yyyy-mm-dd hh:mm:ss with optional fractional
		// seconds, and shown to the minute. A string in any other form makes Timestamp.valueOf
		// throw IllegalArgumentException.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String timeStr = dateFormat.format(Timestamp.valueOf(actJSON
				.getString("time")));
		viewHolder.timeTextView.setText(timeStr);

		// Without creator info the row is shown as an official activity, with fixed labels and a
		// fixed badge color in place of the type color.
		if (userJSON != null) {
			viewHolder.nameTextView.setText(ModelFormat
					.formatUserFullname(userJSON));
			viewHolder.infoTextView.setText(ModelFormat
					.formatUserTitle(userJSON));
			UserHeadImageLoader.loadUserHeadImage(context,
					viewHolder.headImageView, userJSON);
			String type = actJSON.getString("type");
			// The data manager's color is bare hex digits without a '#', which parseColor needs,
			// so "e23b3b" becomes "#e23b3b".
			String rgb = App.instance.getDataManager().getActivityTypeColor(
					type);
			viewHolder.typeTextView.setText(type);
			viewHolder.typeTextView.setBackgroundColor(Color
					.parseColor("#" + rgb));
		} else {
			viewHolder.nameTextView.setText("门徒");
			viewHolder.infoTextView.setText("");
			// Clears the head image so that a recycled row does not keep a creator image loaded
			// for another activity.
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

	private class OnTagClickListener implements
			android.view.View.OnClickListener {

		private TextView textView;

		public OnTagClickListener(TextView textView) {
			this.textView = textView;
		}

		@Override
		public void onClick(View v) {
			if (onTagSelectedListener != null) {
				String tag = textView.getText().toString();
				onTagSelectedListener.onTagSelected(tag);
			}
		}

	}

	/**
	 * Receives the text of the tag that was tapped.
	 */
	public interface OnTagSelectedListener {
		public void onTagSelected(String tag);
	}

}
