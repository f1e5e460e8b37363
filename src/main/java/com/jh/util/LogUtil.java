/*
 * Each instance holds one tag for Log.i, while println always uses "LogUtil". String.valueOf turns
 * a null message into "null".
 */
package com.jh.util;

import android.content.Context;
import android.util.Log;

/**
 * The app's log: println for plain lines, newInstance(ctx, tag).info for a component's lines.
 */
public class LogUtil {
	private final String tag;

	private LogUtil(String tag) {
		this.tag = tag;
	}

	public static LogUtil newInstance(Context context) {
		// A null context falls back to the tag "LogUtil".
		return new LogUtil(context != null ? context.getClass().getSimpleName() : "LogUtil");
	}

	/**
	 * The context is not used; only the given tag counts.
	 */
	public static LogUtil newInstance(Context context, String tag) {
		return new LogUtil(tag);
	}

	public void info(String message) {
		Log.i(tag, String.valueOf(message));
	}

	public static void println(String message) {
		Log.i("LogUtil", String.valueOf(message));
	}
}
