/*
 * A singleton over the homerefresh preferences file. Keys are "column_" plus a column id and
 * "modify_" plus a paper id. Writes commit synchronously on the calling thread.
 */
package com.jh.commercia.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.jh.common.app.application.AppSystem;

import java.util.Date;

/**
 * When each column was last refreshed and when each paper last changed, kept in preferences.
 */
public class HomeSharedPrefreshUtil {
	private static HomeSharedPrefreshUtil instance = new HomeSharedPrefreshUtil();
	private boolean turnAD;

	public static HomeSharedPrefreshUtil getInstance() {
		return instance;
	}

	/**
	 * Fetched from the application context on every call. AppSystem must already hold that
	 * context, or this throws.
	 */
	private SharedPreferences prefs() {
		return AppSystem.getInstance().getContext().getSharedPreferences("homerefresh", Context.MODE_PRIVATE);
	}

	/**
	 * The last refresh of the column, or now if it was never refreshed.
	 */
	public Date getColumnRefreshTime(String partId) {
		// A column with no stored time reads as the current moment, so it looks as if it was just
		// refreshed.
		return new Date(prefs().getLong("column_" + partId, System.currentTimeMillis()));
	}

	public void setColumnRefreshTime(Date date, String partId) {
		prefs().edit().putLong("column_" + partId, date.getTime()).commit();
	}

	public void setLastModifyTime(String paperId, long time) {
		prefs().edit().putLong("modify_" + paperId, time).commit();
	}

	/**
	 * Lets the next news home turn its advertisements again.
	 */
	public void resetTurnAD() {
		turnAD = false;
	}
}
