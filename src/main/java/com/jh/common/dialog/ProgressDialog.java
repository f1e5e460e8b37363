/*
 * Extends the platform progress dialog with constructors that set the message or the cancelable
 * flag right after creation; every other setting keeps the platform default.
 */
package com.jh.common.dialog;

import android.content.Context;

/**
 * The app's progress dialog, optionally made with its message, or as cancelable or not.
 */
public class ProgressDialog extends android.app.ProgressDialog {

	public ProgressDialog(Context context) {
		super(context);
	}

	public ProgressDialog(Context context, String message) {
		super(context);
		setMessage(message);
	}

	public ProgressDialog(Context context, boolean cancelable) {
		super(context);
		setCancelable(cancelable);
	}
}
