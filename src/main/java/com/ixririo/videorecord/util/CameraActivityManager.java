/*
 * Keeps a lazily made shared list: recording screens add themselves in onCreate and remove
 * themselves in onDestroy, so exit finishes only those still alive.
 */
package com.ixririo.videorecord.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** Keeps the recording screens that are open, so that the edit screen can close them once the video is saved. */
public class CameraActivityManager {
	private static CameraActivityManager instance;
	/**
	 * Holds each screen until remove, which the recording screens call in onDestroy.
	 */
	private final List<Activity> activities = new ArrayList<Activity>();

	public static synchronized CameraActivityManager getInstance() {
		if (instance == null) {
			instance = new CameraActivityManager();
		}
		return instance;
	}

	public void add(Activity activity) {
		activities.add(activity);
	}

	public void remove(Activity activity) {
		activities.remove(activity);
	}

	/** Closes every recording screen still open. */
	public void exit() {
		// Iterates over a copy, so a remove made while screens finish cannot disturb the loop. The
		// clear afterwards drops any screen whose onDestroy has not run yet.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		activities.clear();
	}
}
