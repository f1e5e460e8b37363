/*
 * Logs through android.util.Log at three levels with the caller's tag, plus td for lines under the
 * fixed "Video" tag; null messages become "null".
 */
package com.ixririo.publiccomponent.video;

import android.util.Log;

/** The video player's log. */
public class Logger {
	private static final String TAG = "Video";

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	/** A trace line under the player's own tag. */
	public static void td(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}
}
