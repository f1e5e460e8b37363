/*
 * A singleton that writes the feedback and push switches to the messageCenterCode preferences
 * file; it has setters only, and each one commits synchronously.
 */
package com.jh.common.messagecenter;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Whether the message center takes feedback and push messages, kept in the preferences.
 */
public class MesReceiveControlPre {
	private static MesReceiveControlPre instance;
	private SharedPreferences preferences;

	private MesReceiveControlPre(Context context) {
		preferences = context.getSharedPreferences("messageCenterCode", Context.MODE_PRIVATE);
	}

	public static synchronized MesReceiveControlPre getInstance(Context context) {
		if (instance == null) {
			// Keeps the application context so that the first caller's activity is not held for
			// the life of the process; later calls ignore their context.
			instance = new MesReceiveControlPre(context.getApplicationContext());
		}
		return instance;
	}

	public void setFeedbackMessageEnable(boolean enable) {
		preferences.edit().putBoolean("feedbackMessage", enable).commit();
	}

	public void setPushMessageEnable(boolean enable) {
		preferences.edit().putBoolean("pushMessage", enable).commit();
	}
}
