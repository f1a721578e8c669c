/*
 * Turns system notices into list rows with a title, content text and a time formatted by
 * ModelFormat.formatNoticeTime. getView reuses rows through a ViewHolder stored in the view tag. A
 * notice of data type "link" shows an extra part whose jump view opens the notice's url.
 * OnLinkClickListener opens that url through an ACTION_VIEW intent.
 */
package com.raltetor.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.raltetor.R;
import com.raltetor.format.ModelFormat;

import java.util.List;

public class NoticeSystemListAdapter extends BaseAdapter {

	private List<JSONObject> notices;
	private Context context;

	public NoticeSystemListAdapter(Context context, List<JSONObject> notices) {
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
					R.layout.view_notice_system_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.descriptionPart = convertView
					.findViewById(R.id.description_part);
			viewHolder.timeTextView = (TextView) convertView
					.findViewById(R.id.time_text_view);
			viewHolder.titleTextView = (TextView) convertView
					.findViewById(R.id.title_text_view);
			viewHolder.messageTextView = (TextView) convertView
					.findViewById(R.id.message_text_view);
			viewHolder.descriptionTextView = (TextView) convertView
					.findViewById(R.id.description_text_view);
			viewHolder.jumpView = convertView.findViewById(R.id.jump_view);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		JSONObject noticeJSON = notices.get(position);
		JSONObject dataJSON = noticeJSON.getJSONObject("data");
		String type = dataJSON.getString("type");
		// Unlike the title, content and type, "time" is read from the notice itself rather than
		// from its data object.
		long time = noticeJSON.getLong("time");
		String timeStr = ModelFormat.formatNoticeTime(time);

		viewHolder.timeTextView.setText(timeStr);
		viewHolder.titleTextView.setText(dataJSON.getString("title"));
		viewHolder.messageTextView.setText(dataJSON.getString("content"));
		
		// "text" hides the link part and "link" shows it; any other type changes neither its
		// visibility nor its listener.
		if (type.equals("text")) {
			viewHolder.descriptionPart.setVisibility(View.GONE);
		} else if (type.equals("link")) {
			viewHolder.descriptionPart.setVisibility(View.VISIBLE);
			String url = dataJSON.getString("url");
			// A new listener is bound on each call, so a recycled row opens this notice's url
			// rather than the one it was last bound to.
			viewHolder.jumpView.setOnClickListener(new OnLinkClickListener(url));
		}

		return convertView;
	}

	/**
	 * Keeps the url captured at bind time. On click it parses the url into a Uri and starts an
	 * ACTION_VIEW activity from the adapter's context, leaving the system to choose which app
	 * opens it.
	 */
	private class OnLinkClickListener implements View.OnClickListener {

		private String url;

		public OnLinkClickListener(String url) {
			this.url = url;
		}

		@Override
		public void onClick(View v) {
			Uri uri = Uri.parse(url);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			context.startActivity(it);
		}

	}

	private class ViewHolder {
		View descriptionPart;
		TextView timeTextView;
		TextView titleTextView;
		TextView messageTextView;
		View jumpView;
		TextView descriptionTextView;
	}

}
