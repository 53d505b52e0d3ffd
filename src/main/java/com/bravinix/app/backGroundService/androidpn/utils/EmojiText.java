package com.bravinix.app.backGroundService.androidpn.utils;

import android.content.Context;

/**
 * Plain-text form of messages that contain emoji, for places that draw text without the emoji
 * images (the status bar). Each emoji becomes "[表情]".
 */
public class EmojiText {

	private static final String EMOJI_TEXT = "[表情]";

	/**
	 * Replaces every emoji in the text; null stays null. The context is the one the caller shows
	 * the text in.
	 */
	public static String emojToText(Context context, String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		int i = 0;
		while (i < text.length()) {
			int codePoint = text.codePointAt(i);
			int length = Character.charCount(codePoint);
			if (isEmoji(codePoint)) {
				sb.append(EMOJI_TEXT);
				// Skips a variation selector or skin-tone modifier that belongs to this emoji.
				int next = i + length;
				while (next < text.length()) {
					int follower = text.codePointAt(next);
					if (follower == 0xFE0F || follower == 0x20E3 || (follower >= 0x1F3FB && follower <= 0x1F3FF)) {
						next += Character.charCount(follower);
					} else {
						break;
					}
				}
				i = next;
			} else {
				sb.appendCodePoint(codePoint);
				i += length;
			}
		}
		return sb.toString();
	}

	/**
	 * The code point ranges the emoji keyboard inserts: pictographs, emoticons, transport and map
	 * symbols, and the older dingbat and miscellaneous-symbol blocks.
	 */
	private static boolean isEmoji(int codePoint) {
		return (codePoint >= 0x1F000 && codePoint <= 0x1FAFF)
				|| (codePoint >= 0x2600 && codePoint <= 0x27BF)
				|| (codePoint >= 0x2B00 && codePoint <= 0x2BFF)
				|| codePoint == 0x303D || codePoint == 0x3297 || codePoint == 0x3299
				|| codePoint == 0x00A9 || codePoint == 0x00AE || codePoint == 0x2122;
	}
}
