/*
 * The theme index lives in the private commonTheme preferences under themeIndex. Reads use the
 * context passed in, while writes go through AppSystem's application context and commit
 * synchronously.
 */
package com.jh.common.app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.jh.common.app.application.AppSystem;

/**
 * The app-wide theme choice and screen sizes.
 */
public class CommonUtils {
	private static final String THEME_FILE = "commonTheme";
	private static final String THEME_KEY = "themeIndex";

	/**
	 * The theme the user chose (1 red, 2 green, 3 blue, 4 plain); 1 until one is chosen.
	 */
	public static int getThemeIndex(Context context) {
		return context.getSharedPreferences(THEME_FILE, Context.MODE_PRIVATE).getInt(THEME_KEY, 1);
	}

	public static void setThemeIndex(int index) {
		SharedPreferences pref = AppSystem.getInstance().getContext()
				.getSharedPreferences(THEME_FILE, Context.MODE_PRIVATE);
		pref.edit().putInt(THEME_KEY, index).commit();
	}

	public static int dp2px(Context context, float dp) {
		// Adding 0.5 before truncation rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
		// plus 0.5 gives 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
