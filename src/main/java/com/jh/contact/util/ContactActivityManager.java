package com.jh.contact.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The contact component's open screens.
 */
public class ContactActivityManager {
	private static final List<Activity> activities = new ArrayList<Activity>();

	public static void addActivity(Activity activity) {
		activities.add(activity);
	}

}
