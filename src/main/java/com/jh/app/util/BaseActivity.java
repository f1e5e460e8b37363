/*
 * Gives screens a shared task runner and one reusable loading dialog.
 */
package com.jh.app.util;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * Base of the app's screens: runs their background tasks.
 */
public class BaseActivity extends Activity {
	private ProgressDialog loading;

	/**
	 * Screens that set their window up themselves, such as the start page, answer true.
	 */
	protected boolean isSetting() {
		return false;
	}

	public void excuteTask(BaseTask task) {
		// Hands the task to the shared five-thread executor, which runs the task's start hook on
		// this thread before queuing it.
		ConcurrenceExcutor.getInstance().addTask(task);
	}

	/**
	 * Shows a loading dialog with the message until hideLoading.
	 */
	public void showLoading(String message) {
		// One dialog per screen, made on first use; later calls only change its message and show
		// it again.
		if (loading == null) {
			loading = new ProgressDialog(this);
		}
		loading.setMessage(message);
		loading.show();
	}

	public void hideLoading() {
		// Does nothing before the first showLoading; the dialog is kept for reuse.
		if (loading != null) {
			loading.dismiss();
		}
	}
}
