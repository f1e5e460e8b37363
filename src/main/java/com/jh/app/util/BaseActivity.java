package com.jh.app.util;

import android.app.Activity;

/**
 * Base of the app's screens: runs their background tasks.
 */
public class BaseActivity extends Activity {

	/**
	 * Screens that set their window up themselves, such as the start page, answer true.
	 */
	protected boolean isSetting() {
		return false;
	}

	public void excuteTask(BaseTask task) {
		ConcurrenceExcutor.getInstance().addTask(task);
	}
}
