/*
 * Holds one shared instance, made when the class loads, that keeps the activity given to
 * setRootActivity; each call replaces the one kept before.
 */
package com.jh.common.appmanager;

import android.app.Activity;

/**
 * Keeps the app's root activity, the one that started the task.
 */
public class AppManager {
	private static AppManager instance = new AppManager();
	private Activity rootActivity;

	public static AppManager getInstance() {
		return instance;
	}

	public void setRootActivity(Activity rootActivity) {
		this.rootActivity = rootActivity;
	}

}
