/*
 * Keeps a static list of activities; each add first drops the ones already finishing, then appends
 * the new one.
 */
package com.jh.contact.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The contact component's open screens.
 */
public class ContactActivityManager {
	private static final List<Activity> activities = new ArrayList<Activity>();

	public static void addActivity(Activity activity) {
		Iterator<Activity> iterator = activities.iterator();
		while (iterator.hasNext()) {
			// Iterator.remove allows pruning during the loop without a
			// ConcurrentModificationException.
			if (iterator.next().isFinishing()) {
				iterator.remove();
			}
		}
		activities.add(activity);
	}

}
