/*
 * Stores one int position per video url in a private SharedPreferences file. Writes use apply, so
 * saving does not wait for the disk.
 */
package com.ixririo.publiccomponent.util;

import android.content.Context;
import android.content.SharedPreferences;

/** Where the user left each video, so that playing it again resumes there. */
public class Bookmarker {
	private static final int HALF_MINUTE = 30 * 1000;
	private final SharedPreferences prefs;

	public Bookmarker(Context context) {
		prefs = context.getSharedPreferences("video_bookmarks", Context.MODE_PRIVATE);
	}

	/** Keeps the position unless the video is short or was nearly at its start or end. */
	public void setBookmark(String url, int position, int duration) {
		if (url == null) {
			return;
		}
		// Times are in milliseconds against a 30000 limit. With duration 600000, position 45000 is
		// kept; position 10000, or 590000 (past 600000 - 30000 = 570000), removes any old bookmark
		// instead.
		if (duration < HALF_MINUTE || position < HALF_MINUTE || position > duration - HALF_MINUTE) {
			prefs.edit().remove(url).apply();
		} else {
			prefs.edit().putInt(url, position).apply();
		}
	}

	public Integer getBookmark(String url) {
		// contains is checked first, so a missing bookmark gives null rather than 0.
		if (url == null || !prefs.contains(url)) {
			return null;
		}
		return prefs.getInt(url, 0);
	}
}
