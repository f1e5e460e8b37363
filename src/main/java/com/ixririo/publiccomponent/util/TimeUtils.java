/*
 * Converts between epoch milliseconds, Date objects and text: the "/Date(ms±zone)/" wire form,
 * "yyyy-MM-dd" and "yyyy-MM-dd HH:mm" strings, and relative labels for recent times. parseTime and
 * formatTime(long) are inverses for the millisecond value. The two shared formatters are reused by
 * the day- and minute-level methods, while getFormatTime and formatTime(Date) build a fresh
 * formatter on each call. All formatters use the device's default locale and time zone.
 */
package com.ixririo.publiccomponent.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TimeUtils {

	/**
	 * Shared by timeToDateStrings, dateToString and stringToTime; parsing keeps only the day, so
	 * the result is local midnight of that day.
	 */
	private final static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
			"yyyy-MM-dd");
	/**
	 * Shared by timeToStrings and timeToMillion; seconds and milliseconds are dropped when
	 * formatting.
	 */
	private final static SimpleDateFormat TIME_FORMAT = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");

	/**
	 * 解析 "/Date(毫秒数+时区)/" 格式的时间，返回毫秒数
	 */
	public static long parseTime(String date) {
		long result;
		if (TextUtils.isEmpty(date)) {
			result = 0L;
		} else {
			Pattern pattern = Pattern.compile(JSON_DATE_TO_MILLISECONDS);
			Matcher matcher = pattern.matcher(date);
			// Anything not wrapped exactly as "/Date(...)/" gives 0, the same as null or empty
			// input.
			if (!matcher.matches()) {
				return 0L;
			}
			String timeZone = matcher.group(3);
			// Because matches() succeeded, the whole input is one match, so replacing it with
			// group 2 leaves only the millisecond part. For example, "/Date(1000+0800)/" gives
			// "1000", with group 3 as "+0800". A non-numeric group 2 makes Long.valueOf throw
			// NumberFormatException.
			String milliseconds = matcher.replaceAll("$2");
			Calendar calendar = new GregorianCalendar();
			calendar.setTimeZone(TimeZone.getTimeZone("GMT" + timeZone));
			calendar.setTimeInMillis(Long.valueOf(milliseconds));
			// The calendar holds an instant, so the zone set above does not change this value, and
			// the result equals the parsed milliseconds.
			result = calendar.getTimeInMillis();
		}
		return result;
	}

	public static String formatTime(long milliseconds) {
		// Always appends "+0800", so formatTime(1000) gives "/Date(1000+0800)/", which parseTime
		// turns back into 1000.
		return String.format(JSON_FORMATER, milliseconds);
	}

	private static final String JSON_FORMATER = "/Date(%1$s+0800)/";
	/**
	 * Group 2 is the lazy millisecond part, optionally negative, and group 3 is the optional zone
	 * starting with + or -. With no zone, group 3 is null.
	 */
	private static final String JSON_DATE_TO_MILLISECONDS = "\\/(Date\\((-?.*?)([+-].*)?\\))\\/";

	/**
	 * @fn 时间转换成日期
	 */
	public static String timeToDateString(long times) {
		Date getDate = new Date();
		getDate.setTime(times);
		return timeToDateStrings(getDate);
	}

	public static String timeToDateStrings(Date date) {
		return DATE_FORMAT.format(date);
	}

	/**
	 * @fn 时间转换成日期时间
	 */
	public static String timeToString(long times) {
		Date getDate = new Date();
		getDate.setTime(times);
		return timeToStrings(getDate);
	}
	/**
	 * @fn long time转String yyyy-MM-dd
	 * 
	 * @param source
	 *            time
	 * @return string date
	 */
	public static String dateToString(long source) {
		// DateFormat.format accepts a Number and treats it as epoch milliseconds, so no Date is
		// built here.
		return TimeUtils.DATE_FORMAT.format(source);
	}

	public static long timeToMillion(String time) {
		long result;
		try {
			result = TIME_FORMAT.parse(time).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			// A string not in "yyyy-MM-dd HH:mm" form yields 0 after the stack trace is printed.
			result = 0L;
		}
		return result;
	}

	public static String timeToStrings(Date date) {
		return TIME_FORMAT.format(date);
	}

	public static long stringToTime(String dateString) {
		Date currentTime = new Date();
		long time;
		try {
			currentTime = DATE_FORMAT.parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// If parsing failed, currentTime still holds the Date created above, so the current time
		// is returned rather than 0.
		time = currentTime.getTime();

		return time;
	}

	public static boolean isTimeSet(long currentTime) {

		return false;
	}

	public static String getInterval(Date createAt) {
		Date current = new Date();

		// Elapsed whole seconds. A future createAt gives a negative value, which is clamped to 0
		// so it reads as just now.
		long mss = (current.getTime() - createAt.getTime()) / 1000;
		mss = mss > 0 ? mss : 0;
		String interval;

		// Each bucket is an upper bound checked in ascending order, so 1500 s passes 1200 and
		// lands in the 1800 bucket, the 20-minutes label. Beyond 86400 s (one day), the month, day
		// and time are shown instead.
		if (mss <= 600) {
			interval = "刚刚";
		} else if (mss <= 1200) {
			interval = "10分钟前";
		} else if (mss <= 1800) {
			interval = "20分钟前";
		} else if (mss <= 3600) {
			interval = "30分钟前";
		} else if (mss <= 2 * 3600) {
			interval = "1小时前";
		} else if (mss <= 5 * 3600) {
			interval = "2小时前";
		} else if (mss <= 10 * 3600) {
			interval = "5小时前";
		} else if (mss <= 20 * 3600) {
			interval = "10小时前";
		} else if (mss <= 24 * 3600) {
			interval = "20小时前";
		} else {
			interval = getFormatTime(createAt, "MM月dd日 HH:mm");
		}
		return interval;
	}

	/**
	 * 按指定格式格式化时间
	 */
	private static String getFormatTime(Date createAt, String str) {
		SimpleDateFormat sdf = new SimpleDateFormat(str);
		String dateString = sdf.format(createAt);
		return dateString;
	}

	/**
	 * 把日期转成 "yyyyMMddHHmmssSSS" 格式的字符串
	 */
	public static String formatTime(Date date) {
		// Yields a 17-digit timestamp down to milliseconds, with no separators.
		SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		return sf.format(date);
	}
}
