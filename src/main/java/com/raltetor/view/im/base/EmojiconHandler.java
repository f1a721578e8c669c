/*
 * Turns emoji into Android drawable resource ids and draws them over text as EmojiconSpan images.
 * Two static tables are filled once when the class loads: the text tags "[em1]" to "[em55]", and a
 * set of Unicode code points. The Nth entry of each table uses the drawable numbered N. Every
 * addEmojis overload falls through to the seven-argument version. That version clears all
 * EmojiconSpans from the Spannable, then scans for "[em" … "]" tags and sets a span over each tag
 * listed in the tag table, changing the caller's Spannable in place.
 */
package com.raltetor.view.im.base;

import android.content.Context;
import android.text.Spannable;
import android.util.SparseIntArray;

import com.raltetor.R;

import java.util.HashMap;

public final class EmojiconHandler {
	
	/**
	 * This class has only static class members and therefore should not be instantiated
	 */
	private EmojiconHandler() {}
	
	/**
	 * Maps a code point to a drawable id. SparseIntArray.get returns 0 for a code point not
	 * listed, and callers read 0 as "no image".
	 */
	private static final SparseIntArray sEmojisMap = new SparseIntArray(100);
	private static final SparseIntArray sSoftbanksMap = new SparseIntArray(100);
	/**
	 * Maps the exact tag string, brackets included, to a drawable id. The capacity of 100 is only
	 * an initial size, not a limit.
	 */
	private static final HashMap<String, Integer> emojiMap = new HashMap<String, Integer>(100);
	
	static {
		// Static initializers run in textual order, so the map fields above already exist at this
		// point. Moving this block above their declarations would make initEmojiMap write into a
		// null emojiMap.
		initEmojiMap();
		// init emojis
		sEmojisMap.put(0x1f604, R.drawable.emoji_0001);
		sEmojisMap.put(0x1f603, R.drawable.emoji_0002);
		sEmojisMap.put(0x1f600, R.drawable.emoji_0003);
		sEmojisMap.put(0x1f60a, R.drawable.emoji_0004);
		sEmojisMap.put(0x263a, R.drawable.emoji_0005);
		sEmojisMap.put(0x1f609, R.drawable.emoji_0006);
		sEmojisMap.put(0x1f60d, R.drawable.emoji_0007);
		sEmojisMap.put(0x1f618, R.drawable.emoji_0008);
		sEmojisMap.put(0x1f61a, R.drawable.emoji_0009);
		sEmojisMap.put(0x1f617, R.drawable.emoji_0010);
		sEmojisMap.put(0x1f619, R.drawable.emoji_0011);
		sEmojisMap.put(0x1f61c, R.drawable.emoji_0012);
		sEmojisMap.put(0x1f61d, R.drawable.emoji_0013);
		sEmojisMap.put(0x1f61b, R.drawable.emoji_0014);
		sEmojisMap.put(0x1f633, R.drawable.emoji_0015);
		sEmojisMap.put(0x1f601, R.drawable.emoji_0016);
		sEmojisMap.put(0x1f614, R.drawable.emoji_0017);
		sEmojisMap.put(0x1f60c, R.drawable.emoji_0018);
		sEmojisMap.put(0x1f612, R.drawable.emoji_0019);
		sEmojisMap.put(0x1f61e, R.drawable.emoji_0020);
		sEmojisMap.put(0x1f623, R.drawable.emoji_0021);
		sEmojisMap.put(0x1f622, R.drawable.emoji_0022);
		sEmojisMap.put(0x1f602, R.drawable.emoji_0023);
		sEmojisMap.put(0x1f62d, R.drawable.emoji_0024);
		sEmojisMap.put(0x1f62a, R.drawable.emoji_0025);
		sEmojisMap.put(0x1f625, R.drawable.emoji_0026);
		sEmojisMap.put(0x1f630, R.drawable.emoji_0027);
		sEmojisMap.put(0x1f605, R.drawable.emoji_0028);
		sEmojisMap.put(0x1f613, R.drawable.emoji_0029);
		sEmojisMap.put(0x1f629, R.drawable.emoji_0030);
		sEmojisMap.put(0x1f62b, R.drawable.emoji_0031);
		sEmojisMap.put(0x1f628, R.drawable.emoji_0032);
		sEmojisMap.put(0x1f631, R.drawable.emoji_0033);
		sEmojisMap.put(0x1f620, R.drawable.emoji_0034);
		sEmojisMap.put(0x1f621, R.drawable.emoji_0035);
		sEmojisMap.put(0x1f624, R.drawable.emoji_0036);
		sEmojisMap.put(0x1f616, R.drawable.emoji_0037);
		sEmojisMap.put(0x1f606, R.drawable.emoji_0038);
		sEmojisMap.put(0x1f60b, R.drawable.emoji_0039);
		sEmojisMap.put(0x1f637, R.drawable.emoji_0040);
		sEmojisMap.put(0x1f60e, R.drawable.emoji_0041);
		sEmojisMap.put(0x1f634, R.drawable.emoji_0042);
		sEmojisMap.put(0x1f635, R.drawable.emoji_0043);
		sEmojisMap.put(0x1f632, R.drawable.emoji_0044);
		sEmojisMap.put(0x1f61f, R.drawable.emoji_0045);
		sEmojisMap.put(0x1f626, R.drawable.emoji_0046);
		sEmojisMap.put(0x1f627, R.drawable.emoji_0047);
		sEmojisMap.put(0x1f608, R.drawable.emoji_0048);
		sEmojisMap.put(0x1f47f, R.drawable.emoji_0049);
		sEmojisMap.put(0x1f62e, R.drawable.emoji_0050);
		sEmojisMap.put(0x1f62c, R.drawable.emoji_0051);
		sEmojisMap.put(0x1f610, R.drawable.emoji_0052);
		sEmojisMap.put(0x1f615, R.drawable.emoji_0053);
		sEmojisMap.put(0x1f62f, R.drawable.emoji_0054);
		sEmojisMap.put(0x1f636, R.drawable.emoji_0055);
	}
	
	/**
	 * Tag number N maps to the drawable with the same number, from 1 to 55. Keys must match
	 * exactly, so "[EM7]" or "[em 7]" finds nothing.
	 */
	private static void initEmojiMap() {
		emojiMap.put("[em1]", R.drawable.emoji_0001);
		emojiMap.put("[em2]", R.drawable.emoji_0002);
		emojiMap.put("[em3]", R.drawable.emoji_0003);
		emojiMap.put("[em4]", R.drawable.emoji_0004);
		emojiMap.put("[em5]", R.drawable.emoji_0005);
		emojiMap.put("[em6]", R.drawable.emoji_0006);
		emojiMap.put("[em7]", R.drawable.emoji_0007);
		emojiMap.put("[em8]", R.drawable.emoji_0008);
		emojiMap.put("[em9]", R.drawable.emoji_0009);
		emojiMap.put("[em10]", R.drawable.emoji_0010);
		emojiMap.put("[em11]", R.drawable.emoji_0011);
		emojiMap.put("[em12]", R.drawable.emoji_0012);
		emojiMap.put("[em13]", R.drawable.emoji_0013);
		emojiMap.put("[em14]", R.drawable.emoji_0014);
		emojiMap.put("[em15]", R.drawable.emoji_0015);
		emojiMap.put("[em16]", R.drawable.emoji_0016);
		emojiMap.put("[em17]", R.drawable.emoji_0017);
		emojiMap.put("[em18]", R.drawable.emoji_0018);
		emojiMap.put("[em19]", R.drawable.emoji_0019);
		emojiMap.put("[em20]", R.drawable.emoji_0020);
		emojiMap.put("[em21]", R.drawable.emoji_0021);
		emojiMap.put("[em22]", R.drawable.emoji_0022);
		emojiMap.put("[em23]", R.drawable.emoji_0023);
		emojiMap.put("[em24]", R.drawable.emoji_0024);
		emojiMap.put("[em25]", R.drawable.emoji_0025);
		emojiMap.put("[em26]", R.drawable.emoji_0026);
		emojiMap.put("[em27]", R.drawable.emoji_0027);
		emojiMap.put("[em28]", R.drawable.emoji_0028);
		emojiMap.put("[em29]", R.drawable.emoji_0029);
		emojiMap.put("[em30]", R.drawable.emoji_0030);
		emojiMap.put("[em31]", R.drawable.emoji_0031);
		emojiMap.put("[em32]", R.drawable.emoji_0032);
		emojiMap.put("[em33]", R.drawable.emoji_0033);
		emojiMap.put("[em34]", R.drawable.emoji_0034);
		emojiMap.put("[em35]", R.drawable.emoji_0035);
		emojiMap.put("[em36]", R.drawable.emoji_0036);
		emojiMap.put("[em37]", R.drawable.emoji_0037);
		emojiMap.put("[em38]", R.drawable.emoji_0038);
		emojiMap.put("[em39]", R.drawable.emoji_0039);
		emojiMap.put("[em40]", R.drawable.emoji_0040);
		emojiMap.put("[em41]", R.drawable.emoji_0041);
		emojiMap.put("[em42]", R.drawable.emoji_0042);
		emojiMap.put("[em43]", R.drawable.emoji_0043);
		emojiMap.put("[em44]", R.drawable.emoji_0044);
		emojiMap.put("[em45]", R.drawable.emoji_0045);
		emojiMap.put("[em46]", R.drawable.emoji_0046);
		emojiMap.put("[em47]", R.drawable.emoji_0047);
		emojiMap.put("[em48]", R.drawable.emoji_0048);
		emojiMap.put("[em49]", R.drawable.emoji_0049);
		emojiMap.put("[em50]", R.drawable.emoji_0050);
		emojiMap.put("[em51]", R.drawable.emoji_0051);
		emojiMap.put("[em52]", R.drawable.emoji_0052);
		emojiMap.put("[em53]", R.drawable.emoji_0053);
		emojiMap.put("[em54]", R.drawable.emoji_0054);
		emojiMap.put("[em55]", R.drawable.emoji_0055);
	}
	
	/**
	 * Unboxes the map hit, or returns 0 when the tag is absent so callers can test emoji > 0. For
	 * example, "[em7]" gives emoji_0007 and "[em56]" gives 0.
	 */
	public static int getEmojiResource(String emoji) {
		Integer result = emojiMap.get(emoji);
		if (result == null)
			return 0;
		else
			return result;
	}
	
	/**
	 * A code point above 0xffff must be passed whole, as from Character.codePointAt, not as one of
	 * its two chars. Otherwise the lookup misses and returns 0.
	 */
	public static int getEmojiResource(Context context, int unicode) {
		return sEmojisMap.get(unicode);
	}
	
	public static String convertEmojisFromIntToString(Context context, Spannable text, int emojiTextSize,
			int textSize, int index, int length) {
		// Computes the exclusive end of the range. For a 10-char text with index 2, a length of 3
		// gives an end of 5, while a negative length or any length of 8 or more gives 10.
		int textLengthToProcessMax = text.length() - index;
		int textLengthToProcess = (length < 0 || length >= textLengthToProcessMax) ? text.length() : (length + index);
		// Spans are removed over the whole text, not only over the requested range.
		EmojiconSpan[] oldSpans = text.getSpans(0, text.length(), EmojiconSpan.class);
		for (int i = 0; i < oldSpans.length; i++) {
			text.removeSpan(oldSpans[i]);
		}
		// The loop steps by Character.charCount, so a code point stored as two chars is read once
		// through codePointAt and both halves are skipped.
		for (int i = index; i < textLengthToProcess;) {
			int unicode = text.charAt(i);
			if (unicode > 0xff) {
				unicode = Character.codePointAt(text, i);
				getEmojiResource(context, unicode);
			}
			i = i + Character.charCount(unicode);
		}
		return null;
	}
	
	/**
	 * Index 0 with length -1 selects the whole text, with image spans enabled.
	 */
	public static void addEmojis(Context context, Spannable text, int emojiTextSize, int textSize) {
		addEmojis(context, text, emojiTextSize, textSize, 0, -1, false);
	}
	
	/**
	 * Passes useSystemDefault as false, so tags inside the range get image spans.
	 */
	public static void addEmojis(Context context, Spannable text, int emojiTextSize, int textSize, int index, int length) {
		addEmojis(context, text, emojiTextSize, textSize, index, length, false);
	}
	
	/**
	 * Whole-text form that lets the caller skip span handling entirely.
	 */
	public static void addEmojis(Context context, Spannable text, int emojiTextSize, int textSize, boolean useSystemDefault) {
		addEmojis(context, text, emojiTextSize, textSize, 0, -1, useSystemDefault);
	}
	
	public static void addEmojis(Context context, Spannable text, int emojiTextSize, int textSize, int index, int length,
			boolean useSystemDefault) {
		// Returns before any span is removed, so spans left by an earlier call stay on the text.
		if (useSystemDefault) {
			return;
		}
		// Uses the same range rule as convertEmojisFromIntToString: a negative or oversized length
		// runs to text.length().
		int textLengthToProcessMax = text.length() - index;
		int textLengthToProcess = (length < 0 || length >= textLengthToProcessMax) ? text.length() : (length + index);
		// All earlier EmojiconSpans are removed first, so running again on edited text does not
		// stack two images on one tag.
		EmojiconSpan[] oldSpans = text.getSpans(0, text.length(), EmojiconSpan.class);
		for (int i = 0; i < oldSpans.length; i++) {
			text.removeSpan(oldSpans[i]);
		}
		int startIndex = 0;
		for (int i = index; i < textLengthToProcess;) {
			int emoji = 0;
			// The tag search starts from the end of the previous tag and ignores index, the "]" search
			// from the tag's start. The counter i only bounds how many tag characters are consumed.
			int start = text.toString().indexOf("[em", startIndex);
			int end = text.toString().indexOf("]", start) + 1;
			// A missing "]" makes end 0, so end - start is negative. A match shorter than "[em1]"
			// (5 chars), such as "[em]", also fails. Either case ends the whole scan, leaving
			// later tags without spans.
			if (start == -1 || end == -1 || end - start < 5) {
				return;
			}
			// Example: in "hi [em12]!", start is 3 and end is 9, so em is "[em12]" and tagLength
			// is 6.
			String em = text.toString().subSequence(start, end).toString();
			int tagLength = em.length();
			// The next search begins after this tag's "]", so each tag is matched only once.
			startIndex = end;
			if (emoji == 0) {
				emoji = getEmojiResource(em);
			}
			// A tag missing from emojiMap, such as "[em99]", keeps its plain text with no span.
			if (emoji > 0) {
				// The span covers the whole tag text. SPAN_EXCLUSIVE_EXCLUSIVE keeps characters
				// typed at either edge outside the image.
				text.setSpan(new EmojiconSpan(context, emoji, emojiTextSize, textSize), start, end,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			i = i + tagLength;
		}
	}
	
}
