/*
 * Reads and writes one int under "step" in the private loading preferences file. It is 0 until
 * first set, and writes commit synchronously.
 */
package com.jh.commercia.utils;

import android.content.Context;

/**
 * The step the reader has reached in the news home's first-use guide, kept in preferences.
 */
public class LoadingHelper {

	public static int getUserPreferences(Context context) {
		return context.getSharedPreferences("loading", Context.MODE_PRIVATE).getInt("step", 0);
	}

	public static void setUserPreferences(Context context, int step) {
		context.getSharedPreferences("loading", Context.MODE_PRIVATE).edit().putInt("step", step).commit();
	}
}
