/*
 * Reads and writes int settings in the private preferences file usersetting. Both loadImageType
 * values read as 0 when they were never stored.
 */
package com.jh.commercia.bean;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The reader's settings for loading the pictures of news, kept in preferences.
 */
public class UserSettingHelper {
	private static final String FILE = "usersetting";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
	}

	public static int getLoadImageType_noAlways(Context context) {
		return prefs(context).getInt("loadImageType_noAlways", 0);
	}

	public static int getLoadImageType_onlywifi(Context context) {
		return prefs(context).getInt("loadImageType_onlywifi", 0);
	}

	public static void setLoadPicWhenReadNews_always(Context context, int value) {
		// commit writes to disk before it returns, so this call blocks the thread that makes it.
		prefs(context).edit().putInt("loadPicWhenReadNews_always", value).commit();
	}
}
