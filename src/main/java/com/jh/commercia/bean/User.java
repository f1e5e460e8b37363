/*
 * getUserPreferences wraps the user id that ContextDTO holds at the moment of the call in a new
 * User; getUserPreferenceId returns that id alone.
 */
package com.jh.commercia.bean;

import android.content.Context;

import com.jh.common.bean.ContextDTO;

/**
 * The news reader: the user the app is signed in as.
 */
public class User {
	private String userId;

	public String getUserId() {
		return userId;
	}

	public static User getUserPreferences(Context context) {
		User user = new User();
		user.userId = ContextDTO.getUserId();
		return user;
	}

	public static String getUserPreferenceId() {
		return ContextDTO.getUserId();
	}
}
