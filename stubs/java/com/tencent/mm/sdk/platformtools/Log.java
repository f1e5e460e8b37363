/*
 * Stand-in for the log class of the WeChat SDK (not served by a registry): the members the app
 * calls, written over Android's own Log.
 */
package com.tencent.mm.sdk.platformtools;

public final class Log {
	private Log() {
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}
}
