/*
 * Forwards each level to android.util.Log through one shared instance, turning a null message into
 * the text "null".
 */
package com.ixririo.publiccomponent.util;

import android.util.Log;

/** The story part's log, over android.util.Log. */
public class LogUtils {
	private static final LogUtils inst = new LogUtils();

	public static LogUtils getInst() {
		return inst;
	}

	public void logD(String tag, String msg) {
		// String.valueOf keeps a null msg from being passed to Log.
		Log.d(tag, String.valueOf(msg));
	}

	public void logI(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public void logW(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public void logE(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public void logV(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}
}
