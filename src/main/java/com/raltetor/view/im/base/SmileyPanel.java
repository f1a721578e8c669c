package com.raltetor.view.im.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.raltetor.util.DensityUtil;
import com.raltetor.view.im.util.EmoticonUtil;

/**
 * Grid of the emoji set (EmoticonUtil), one drawable per cell; an item is its Emojicon.
 */
public class SmileyPanel extends GridView {
	/** The emoji panel, the only panel the chat footer has. */
	public static final String APP_PANEL_NAME_DEFAULT = "emoji";

	private final BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return EmoticonUtil.getEmojiSize();
		}

		@Override
		public Object getItem(int position) {
			return EmoticonUtil.getEmoji(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView = (ImageView) convertView;
			if (imageView == null) {
				imageView = new ImageView(getContext());
				int size = DensityUtil.dip2px(getContext(), 40);
				imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
				imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			}
			imageView.setImageResource(EmojiconHandler.getEmojiResource(EmoticonUtil.getEmoji(position).getEmoji()));
			return imageView;
		}
	};

	public SmileyPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init() {
		setAdapter(adapter);
	}

	/** Shows or hides the panel, showing the emoji set as loaded now. */
	public void toggle() {
		adapter.notifyDataSetChanged();
		setVisibility(getVisibility() == VISIBLE ? GONE : VISIBLE);
	}
}
