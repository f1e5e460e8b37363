/*
 * Keeps a static list of open BaseActivity screens, which callers add and remove, and lets other
 * code find one by class name or by type, or finish them all. Every method locks on the class, so
 * the list never changes while it is walked.
 */
package com.jh.ccp;

import com.jh.ccp.activity.BaseActivity;
import com.jh.ccp.activity.HomePagerActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat platform's open screens, so that they can be found and closed together.
 */
public class ActivityManager {
	private static final List<BaseActivity> activities = new ArrayList<BaseActivity>();

	public static synchronized void addActivity(BaseActivity activity) {
		activities.add(activity);
	}

	public static synchronized void delActivity(BaseActivity activity) {
		activities.remove(activity);
	}

	/**
	 * Closes every open screen of the chat platform.
	 */
	public static synchronized void exit() {
		// Walks a copy, so a delActivity call made while a screen finishes cannot change the list
		// being iterated.
		for (BaseActivity activity : new ArrayList<BaseActivity>(activities)) {
			activity.finish();
		}
		activities.clear();
	}

	/**
	 * The open screen of the class with this name, or null.
	 */
	public static synchronized BaseActivity getActivity(String name) {
		for (BaseActivity activity : activities) {
			// Matches the full class name with its package and returns the first such screen.
			if (activity.getClass().getName().equals(name)) {
				return activity;
			}
		}
		return null;
	}

	public static synchronized HomePagerActivity getHomePagerActivity() {
		for (BaseActivity activity : activities) {
			if (activity instanceof HomePagerActivity) {
				return (HomePagerActivity) activity;
			}
		}
		return null;
	}
}
