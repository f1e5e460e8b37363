/*
 * Formats dates with the default locale and a new SimpleDateFormat on each call, so the helpers
 * share no formatter between threads. List rows show the hour for today and the month and day
 * otherwise; chat headings add the time to older dates.
 */
package com.jh.contact.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates of the message lists and chat screens.
 */
public class DateUtil {
	/** Messages closer than this to the one before share its time heading. */
	private static final long HEADING_GAP = 5 * 60 * 1000;

	public static String SimpleDateFormat(String pattern, Date date) {
		// A null date gives an empty string.
		return date == null ? "" : new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}

	public static Date SimpleDateFormatToDate(String pattern, String date) {
		try {
			return new SimpleDateFormat(pattern, Locale.getDefault()).parse(date);
		} catch (ParseException e) {
			// An unparsable string gives null rather than an exception.
			return null;
		}
	}

	/**
	 * The time of a list row: the hour today, the day otherwise.
	 */
	public static String formatDateTime(Date date) {
		return SimpleDateFormat(date != null && isToday(date) ? "HH:mm" : "MM-dd", date);
	}

	/**
	 * The time heading shown above a chat message, or null when the message before it (pre) is
	 * recent enough to share one.
	 */
	public static String getChatMsgDate(Date pre, Date date) {
		if (date == null) {
			return null;
		}
		// abs makes the order of the two dates irrelevant: 4 minutes apart in either direction
		// gives no heading, while exactly 5 minutes gives one.
		if (pre != null && Math.abs(date.getTime() - pre.getTime()) < HEADING_GAP) {
			return null;
		}
		return SimpleDateFormat(isToday(date) ? "HH:mm" : "MM-dd HH:mm", date);
	}

	private static boolean isToday(Date date) {
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		// Compares year and day of year in the default time zone.
		return now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
				&& now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
	}
}
