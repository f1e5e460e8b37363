/*
 * Adds a progress dialog and a soft failure flag to BaseTask's start and finish hooks, which the
 * executor calls before and after doTask.
 */
package com.jh.app.util;

import android.app.Activity;
import android.app.ProgressDialog;

import com.jh.exception.JHException;

/**
 * A task run for a screen: while it runs the screen shows a progress dialog with the loading
 * message (none when the message is null); doTask may mark the run failed with
 * setSuccessFlag(false) and setErrorMessage, and fail then gets that message.
 */
public abstract class BaseActivityTask extends BaseTask {
	private Activity activity;
	private String loadingMessage;
	private ProgressDialog dialog;
	private boolean successFlag = true;
	private String errorMessage;

	public BaseActivityTask(Activity activity, String loadingMessage) {
		this.activity = activity;
		this.loadingMessage = loadingMessage;
	}

	public void setSuccessFlag(boolean successFlag) {
		this.successFlag = successFlag;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	@Override
	void start() {
		super.start();
		// Reset on every start, so a task run again does not carry the last run's failure.
		successFlag = true;
		errorMessage = null;
		// No dialog is shown when the screen is missing or already finishing.
		if (loadingMessage != null && activity != null && !activity.isFinishing()) {
			dialog = new ProgressDialog(activity);
			dialog.setMessage(loadingMessage);
			dialog.show();
		}
	}

	@Override
	void finish(JHException failure) {
		if (dialog != null) {
			try {
				dialog.dismiss();
			} catch (IllegalArgumentException e) {
				// the screen's window is already gone
			}
			// Cleared so that a later run makes a new dialog.
			dialog = null;
		}
		// An exception from doTask wins over the flag. The flag alone becomes a JHException
		// carrying errorMessage; for example, setSuccessFlag(false) with "no network" leads to
		// fail("no network").
		if (failure == null && !successFlag) {
			failure = new JHException(errorMessage);
		}
		super.finish(failure);
	}
}
