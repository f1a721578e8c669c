/*
 * Holds the emoji list that the smiley panel's adapter reads by count and by index. The list is
 * empty until initEmoji appends the entries of People.DATA.
 */
package com.raltetor.view.im.util;

import com.raltetor.view.im.base.emoji.Emojicon;
import com.raltetor.view.im.base.emoji.People;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The emoji set the smiley panel offers, loaded once by initEmoji.
 */
public class EmoticonUtil {
	private static final List<Emojicon> emojis = new ArrayList<Emojicon>();

	public static void initEmoji() {
		// Appends in array order, so a grid position is the index into that order.
		Collections.addAll(emojis, People.DATA);
	}

	public static int getEmojiSize() {
		return emojis.size();
	}

	public static Emojicon getEmoji(int position) {
		return emojis.get(position);
	}
}
