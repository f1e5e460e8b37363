/*
 * Converts between Date and text with SimpleDateFormat in a fixed locale, using the default
 * pattern whenever a caller passes no format.
 */
package com.jh.common.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates to and from the text the app stores and the server sends.
 */
public class DateUtils {
	/**
	 * The format used when a caller passes none.
	 */
	public static final String DEFAULT_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * The date the text stands for in the format (the default one when null), or null when the
	 * text is empty or does not match.
	 */
	public static Date dealString2Date(String text, String format) {
		if (TextUtils.isEmpty(text)) {
			return null;
		}
		try {
			// A new formatter is made on each call because SimpleDateFormat is not thread-safe.
			// Text that follows the pattern parses; text with slashes where the pattern has dashes
			// throws ParseException and gives null.
			return new SimpleDateFormat(format != null ? format : DEFAULT_FORMAT, Locale.CHINA).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * The date as text in the format (the default one when null); an empty text for no date.
	 */
	public static String dealDate2String(Date date, String format) {
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat(format != null ? format : DEFAULT_FORMAT, Locale.CHINA).format(date);
	}

	/**
	 * Month, day and time of the date without the year, such as "05-17 09:30" (with seconds when
	 * withSeconds); an empty text for no date.
	 */
	public static String setCommentReplyTime_NoYear(Date date, boolean withSeconds) {
		// withSeconds only picks the pattern; a null date still yields empty text through
		// dealDate2String.
		return dealDate2String(date, withSeconds ? "MM-dd HH:mm:ss" : "MM-dd HH:mm");
	}
}
