/*
 * Holds one eagerly created shared instance whose methods pass message text through unchanged,
 * only turning null into an empty string or wrapping the text.
 */
package com.jh.ccp.utils;

import android.content.Context;
import android.text.SpannableString;

/**
 * The chat platform's emoji: messages carry them as text codes such as "[微笑]". No emoji pictures
 * ship with the app, so the codes are shown as they are written.
 */
public class EmojiUtil {
	private static final EmojiUtil instance = new EmojiUtil();

	public static EmojiUtil getInstace() {
		return instance;
	}

	/**
	 * Loads the emoji set (none ships with the app).
	 */
	public void getEmojiDatas(Context context) {
	}

	/**
	 * The text of a message as a summary shows it.
	 */
	public String getEmojiText(Context context, String content) {
		return content == null ? "" : content;
	}

	/**
	 * The text of a message as a view shows it.
	 */
	public SpannableString getEmoji(Context context, String content) {
		// The SpannableString carries no spans, so the view shows the codes as plain text.
		return new SpannableString(content == null ? "" : content);
	}
}
