package com.raltetor.view.im.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.style.DynamicDrawableSpan;

/**
 * Draws one emoji drawable in place of its tag, as a square of emojiSize pixels on the text's
 * baseline.
 */
public class EmojiconSpan extends DynamicDrawableSpan {
	private final Context context;
	private final int resourceId;
	private final int emojiSize;

	public EmojiconSpan(Context context, int resourceId, int emojiSize, int textSize) {
		super(ALIGN_BASELINE);
		this.context = context;
		this.resourceId = resourceId;
		this.emojiSize = emojiSize;
	}

	@Override
	public Drawable getDrawable() {
		Drawable drawable = ContextCompat.getDrawable(context, resourceId);
		drawable.setBounds(0, 0, emojiSize, emojiSize);
		return drawable;
	}
}
