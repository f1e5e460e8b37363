/*
 * Wraps Toast for short messages; each getInstance builds a new short toast.
 */
package com.jh.app.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts: show(ctx, resId) at once, or getInstance(ctx, text).show().
 */
public class BaseToast {
	private Toast toast;

	private BaseToast(Context context, String text) {
		toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
	}

	public static BaseToast getInstance(Context context, String text) {
		return new BaseToast(context, text);
	}

	public void show() {
		toast.show();
	}

	public static void show(Context context, int resId) {
		// Takes the text from a string resource and shows it at once, keeping no Toast.
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}
}
