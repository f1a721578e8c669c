/*
 * Feeds a pinned-section list showing one mentor's profile. It has five fixed rows (a header, the
 * tags, a header, the school, a header), then one row per activity. getItemViewType maps each
 * position to one of four row kinds, and getView sends the row to the matching builder, which
 * reuses its inflated view through a holder kept in the view's tag. Profile rows read the userJSON
 * given to setUserJSON, and activity rows read the list filled by setActivities. Neither setter
 * notifies the list, so callers must refresh it afterwards.
 */
package com.raltetor.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.hb.views.PinnedSectionListView;
import com.raltetor.App;
import com.raltetor.R;
import com.raltetor.format.ModelFormat;
import com.raltetor.util.StrKit;
import com.raltetor.util.UserHeadImageLoader;
import com.raltetor.view.FlowLayout;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class MentorUserInfoAdapter extends BaseAdapter 
	implements PinnedSectionListView.PinnedSectionListAdapter {
	
	private Context context;
	/**
	 * Profile object for the tags and school rows. While it is null, the tags row is left unfilled
	 * and the school row shows its placeholder.
	 */
	private JSONObject userJSON;
	private List<JSONObject> activities = new ArrayList<>();
	
	public MentorUserInfoAdapter(Context context) {
		this.context = context;
	}

	public void setUserJSON(JSONObject userJSON) {
		this.userJSON = userJSON;
	}


	/**
	 * Replaces the current activities with the array's entries, in order, rather than appending to
	 * them; a null array throws from the for-each.
	 */
	public void setActivities(JSONObject[] jsonObjects) {
		activities.clear();
		for (JSONObject activityJSON : jsonObjects) {
			activities.add(activityJSON);
		}
	}
	
	@Override
	public int getCount() {
		// Five fixed profile rows come before the activities, so three activities give a count of
		// 8.
		return 5 + activities.size();
	}

	@Override
	public Object getItem(int position) {
		// Fixed rows have no backing item, and activity rows are offset by five, so position 7
		// returns activities.get(2).
		return position < 5 ? null : activities.get(position - 5);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// ListView only passes back a convertView made for the same view type, which keeps each
		// builder's getTag cast consistent.
		int type = getItemViewType(position);
		View view = null;
		switch (type) {
		case TYPE_SECTION:
			view = getViewForSection(position, convertView, parent);
			break;
		case TYPE_TAGS:
			view = getViewForTags(position, convertView, parent);
			break;
		case TYPE_SCHOOL:
			view = getViewForSchool(position, convertView, parent);
			break;
		case TYPE_ACTIVITY:
			view = getViewForActivity(position, convertView, parent);
			break;
		}
		return view;
	}


	@Override
	public int getViewTypeCount() {
		// Must stay equal to the number of distinct values getItemViewType returns, since ListView
		// keeps one recycle pool per type.
		return 4;
	}

	private static final int TYPE_SECTION = 0;
	private static final int TYPE_TAGS = 1;
	private static final int TYPE_SCHOOL = 2;
	private static final int TYPE_ACTIVITY = 3;
	
	@Override
	public int getItemViewType(int position) {
		int type = TYPE_SECTION;
		
		// Positions 0, 2 and 4 are the headers before the tags, the school and the activities;
		// every position from 5 on is an activity.
		switch (position) {
		case 0: case 2: case 4:
			type = TYPE_SECTION;
			break;
		case 1: 
			type = TYPE_TAGS;
			break;
		case 3:
			type = TYPE_SCHOOL;
			break;
		default:
			type = TYPE_ACTIVITY;
			break;
		}
		
		return type;
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		// Only headers stick to the top while the list scrolls through their section.
		return viewType == TYPE_SECTION;
	}
	
	
	private class SectionTypeViewHolder {
		ImageView iconImageView;
		TextView textView;
	}
	
	/**
	 * Indexed by position / 2 in getViewForSection, so the order must match the headers at
	 * positions 0, 2 and 4; SECTION_TITLES below follows the same order.
	 */
	private static final int[] SECTION_ICONS = new int[] {
		R.drawable.tag_gray,
		R.drawable.school,
		R.drawable.activity
	};
	private static final String[] SECTION_TITLES = new String[] {
		"TA的标签",
		"TA的学校",
		"参与过的活动"
	};
	
	private View getViewForSection(int position, View convertView, ViewGroup parent) {
		SectionTypeViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
				R.layout.view_mentor_user_info_list_section_item, null);
			viewHolder = new SectionTypeViewHolder();
			viewHolder.iconImageView = (ImageView) 
				convertView.findViewById(R.id.icon_image_view);
			viewHolder.textView = (TextView)
				convertView.findViewById(R.id.text);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (SectionTypeViewHolder) convertView.getTag();
		}
		
		// Header positions 0, 2 and 4 divide down to indexes 0, 1 and 2 of the icon and title
		// arrays.
		int index = position / 2;
		viewHolder.iconImageView.setImageResource(SECTION_ICONS[index]);
		viewHolder.textView.setText(SECTION_TITLES[index]);
		
		return convertView;
	}
	
	
	private class TagsTypeViewHolder {
		FlowLayout tagContainer;
		TextView noTagTextView;
	}
	
	private View getViewForTags(int position, View convertView, ViewGroup parent) {
		TagsTypeViewHolder viewHolder;
		
		if (convertView == null) {
			convertView = LayoutInflater.from(context)
				.inflate(R.layout.view_mentor_user_info_list_tags_item, null);
			viewHolder = new TagsTypeViewHolder();
			viewHolder.tagContainer = (FlowLayout) convertView
				.findViewById(R.id.tag_container);
			viewHolder.noTagTextView = (TextView) convertView
				.findViewById(R.id.no_tag_text_view);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (TagsTypeViewHolder) convertView.getTag();
		}
		
		// Tags are added only while the container has no children, so a row view is filled once
		// and later binds of that same view keep the labels it already holds.
		if (userJSON != null && viewHolder.tagContainer.getChildCount() == 0) {
			// userJSON is expected to hold a "tags" array, whose entries are converted to strings
			// for the labels.
			JSONArray tagArray = userJSON.getJSONArray("tags");
			if (tagArray.size() > 0) {
				String[] tags = tagArray.toArray(new String[0]);
				
				viewHolder.tagContainer.setHorizontalSpacing(18);
				viewHolder.tagContainer.setVerticalSpacing(12);
				
				for (String tag : tags) {
					// Each tag becomes a red TextView over the tag_bg drawable, created in code
					// rather than inflated.
					TextView tagTextView = new TextView(context);
					tagTextView.setText(tag);
					tagTextView.setTextColor(Color.RED);
					tagTextView.setBackgroundDrawable(context.getResources()
						.getDrawable(R.drawable.tag_bg));
					viewHolder.tagContainer.addView(tagTextView);
				}
				
				viewHolder.noTagTextView.setVisibility(View.GONE);
			} else {
				viewHolder.noTagTextView.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}
	
	
	private class SchoolTypeViewHolder {
		TextView textView;
		TextView noSchoolTextView;
	}
	
	
	private View getViewForSchool(int position, View convertView, ViewGroup parent) {
		SchoolTypeViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context)
				.inflate(R.layout.view_mentor_user_info_list_school_item, null);
			viewHolder = new SchoolTypeViewHolder();
			viewHolder.textView = (TextView) convertView
				.findViewById(R.id.text);
			viewHolder.noSchoolTextView = (TextView) convertView
				.findViewById(R.id.no_school_text_view);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (SchoolTypeViewHolder) convertView.getTag();
		}
		
		// A school that is null or blank counts as missing and brings up the placeholder instead.
		if (userJSON != null && StrKit.notBlank(userJSON.getString("school"))) {
			String school = userJSON.getString("school");
			viewHolder.textView.setText(school);
			viewHolder.noSchoolTextView.setVisibility(View.GONE);
		} else {
			viewHolder.noSchoolTextView.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}
	
	private class ActivityTypeViewHolder {
		ImageView headImageView;
		TextView nameTextView;
		TextView titleTextView;
		TextView infoTextView;
		TextView timeTextView;
		TextView typeTextView;
		TextView rewardTextView;
		TextView countTextView;
	}
	
	@SuppressLint("SimpleDateFormat")
	private View getViewForActivity(
		int position, View convertView, ViewGroup parent) {
		ActivityTypeViewHolder viewHolder;
		
		if (convertView == null) {
			convertView = LayoutInflater.from(context)
				.inflate(R.layout.view_mentor_user_info_list_activity_item, null);
			viewHolder = new ActivityTypeViewHolder();
			viewHolder.headImageView = (ImageView) convertView
				.findViewById(R.id.head_image_view);
			viewHolder.nameTextView = (TextView) convertView
				.findViewById(R.id.name_text_view);
			viewHolder.titleTextView = (TextView) convertView
				.findViewById(R.id.title_text_view);
			viewHolder.infoTextView = (TextView) convertView
				.findViewById(R.id.info_text_view);
			viewHolder.timeTextView = (TextView) convertView
				.findViewById(R.id.time_text_view);
			viewHolder.typeTextView = (TextView) convertView
				.findViewById(R.id.type_text_view);
			viewHolder.rewardTextView = (TextView) convertView
				.findViewById(R.id.reward_text_view);
			viewHolder.countTextView = (TextView) convertView
				.findViewById(R.id.count_text_view);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ActivityTypeViewHolder) convertView.getTag();
		}
		
		// Only reached for positions 5 and up, where getItem returns an activity object.
		JSONObject json = (JSONObject) getItem(position);
		// This local is the activity's own userInfo object and hides the profile field of the same
		// name inside this method.
		JSONObject userJSON = json.getJSONObject("userInfo");
		if (userJSON != null) {
			viewHolder.nameTextView.setText(ModelFormat.formatUserFullname(userJSON));
			viewHolder.infoTextView.setText(ModelFormat.formatUserTitle(userJSON));
			UserHeadImageLoader.loadUserHeadImage(context, 
				viewHolder.headImageView, userJSON);
			
			String type = json.getString("type");
			// The data manager returns the type's colour as hex digits without '#', which is added
			// before parsing; parseColor throws on a string it cannot read.
			String rgb = App.instance.getDataManager().getActivityTypeColor(type);
			viewHolder.typeTextView.setText(type);
			viewHolder.typeTextView.setBackgroundColor(Color.parseColor("#" + rgb));
		} else {
			viewHolder.nameTextView.setText("门徒");
			viewHolder.infoTextView.setText("");
			Glide.clear(viewHolder.headImageView);
			String type = "官方";
			viewHolder.typeTextView.setText(type);
			viewHolder.typeTextView.setBackgroundColor(Color.parseColor("#3658f6"));
		}
		
		viewHolder.titleTextView.setText(json.getString("name"));
		
		// "time" must be in Timestamp.valueOf's yyyy-mm-dd hh:mm:ss form, or valueOf throws
		// IllegalArgumentException; the seconds are dropped when displayed.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String timeStr = f.format(Timestamp.valueOf(json.getString("time")));
		viewHolder.timeTextView.setText(timeStr);
		
		// getInteger returns an Integer, so a missing reward, number or apply_count throws
		// NullPointerException when it is unboxed.
		int reward = json.getInteger("reward");
		viewHolder.rewardTextView.setText(ModelFormat.formatRewardString(reward));
		
		int number = json.getInteger("number");
		int applyCount = json.getInteger("apply_count");
		// For example, apply_count 3 and number 10 read as "报名3 / 10名额".
		viewHolder.countTextView.setText("报名" + applyCount + " / " + number + "名额");
		
		
		return convertView;
	}
	
	
	

}
