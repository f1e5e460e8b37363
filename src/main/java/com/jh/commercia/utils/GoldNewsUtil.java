/*
 * Stores one int per user id in the private goldnews preferences file. Reads default to 0, and
 * writes commit synchronously on the calling thread.
 */
package com.jh.commercia.utils;

import android.content.Context;

import com.jh.common.app.application.AppSystem;

/**
 * Whether the user's gold earned from news has been asked for (1) or not (0), kept in preferences.
 */
public class GoldNewsUtil {

	/**
	 * String.valueOf turns a null id into the key "null", so calls made without a user still share
	 * a single entry.
	 */
	public static int getUserGoldNewsState(String userId) {
		return AppSystem.getInstance().getContext().getSharedPreferences("goldnews", Context.MODE_PRIVATE)
				.getInt(String.valueOf(userId), 0);
	}

	public static void setUserGoldNewsState(String userId, int state) {
		AppSystem.getInstance().getContext().getSharedPreferences("goldnews", Context.MODE_PRIVATE).edit()
				.putInt(String.valueOf(userId), state).commit();
	}
}
