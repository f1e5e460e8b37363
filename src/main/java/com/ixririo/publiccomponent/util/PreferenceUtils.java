/*
 * Wraps one string write and one string read on a given SharedPreferences.
 */
package com.ixririo.publiccomponent.util;

import android.content.SharedPreferences;

/**
 * Reads and writes one text setting.
 */
public class PreferenceUtils {

	public static void putString(SharedPreferences sp, String key, String value) {
		// commit writes before returning; its boolean result is not checked.
		sp.edit().putString(key, value).commit();
	}

	/** The setting, or an empty text when it was never written. */
	public static String getString(SharedPreferences sp, String key) {
		return sp.getString(key, "");
	}
}
