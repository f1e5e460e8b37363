/*
 * A static field holds the current dialog. Showing a dialog first dismisses any earlier one, and
 * dismissing always clears the field.
 */
package com.pelmedor.gold.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One progress dialog at a time, shown over the screen that asked for it while a task runs.
 */
public class ViewUtil {
	private static ProgressDialog progress;

	public static void showProgressView(Context context, int messageId) {
		dimissProgressView(context);
		progress = new ProgressDialog(context);
		progress.setMessage(context.getString(messageId));
		// Not cancelable, so the back key does not close it and only dimissProgressView does.
		progress.setCancelable(false);
		progress.show();
	}

	public static void dimissProgressView(Context context) {
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
		}
		progress = null;
	}
}
