package com.raltetor.view.im.base.emoji;

/**
 * One emoji of the picker, held as the tag text that messages carry, e.g. "[em12]".
 */
public class Emojicon {
	private final String emoji;

	private Emojicon(String emoji) {
		this.emoji = emoji;
	}

	public static Emojicon fromCodePoint(String emoji) {
		return new Emojicon(emoji);
	}

	public String getEmoji() {
		return emoji;
	}
}
