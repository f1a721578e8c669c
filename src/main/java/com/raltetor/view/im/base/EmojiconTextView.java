package com.raltetor.view.im.base;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that shows each "[emN]" tag of its text as the emoji drawable, at the text's size.
 */
public class EmojiconTextView extends TextView {

	public EmojiconTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
		int size = (int) getTextSize();
		EmojiconHandler.addEmojis(getContext(), builder, size, size);
		super.setText(builder, type);
	}
}
