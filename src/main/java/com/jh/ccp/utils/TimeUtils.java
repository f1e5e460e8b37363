/*
 * Turns a date into the short text that chat and album screens show, by comparing it with today's
 * midnight and the midnight before.
 */
package com.jh.ccp.utils;

import android.content.Context;

import com.pelmedor.commonlib.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Times as the chat screens show them: the hour today, "yesterday" and the hour, or the date.
 */
public class TimeUtils {
	public static String formatDateTime(Date date, Context context) {
		if (date == null) {
			return "";
		}
		// This calendar is truncated to today's midnight, then moved back a day for the yesterday
		// test.
		Calendar day = Calendar.getInstance();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		String hour = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
		// Anything at or after today's midnight, a future time included, shows as the hour only,
		// e.g. 09:05.
		if (!date.before(day.getTime())) {
			return hour;
		}
		// add carries across month and year ends, so on the first of a month this lands on the
		// last day of the month before.
		day.add(Calendar.DAY_OF_MONTH, -1);
		if (!date.before(day.getTime())) {
			return context.getString(R.string.str_yesterday) + " " + hour;
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(date);
	}

	/**
	 * The date as an album shows it: one word for today and for yesterday, else {month, day}.
	 */
	public static String[] formatDate(Date date, Context context) {
		if (date == null) {
			return null;
		}
		Calendar day = Calendar.getInstance();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		if (!date.before(day.getTime())) {
			return new String[] { context.getString(R.string.str_today) };
		}
		day.add(Calendar.DAY_OF_MONTH, -1);
		if (!date.before(day.getTime())) {
			return new String[] { context.getString(R.string.str_yesterday) };
		}
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Calendar months count from 0, hence the + 1: a date in March has MONTH 2 and gives "3"
		// followed by str_month.
		return new String[] { (c.get(Calendar.MONTH) + 1) + context.getString(R.string.str_month),
				String.valueOf(c.get(Calendar.DAY_OF_MONTH)) };
	}
}
