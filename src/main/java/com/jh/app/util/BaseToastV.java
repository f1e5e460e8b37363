/*
 * Shows short or long toasts through one lazily made shared object.
 */
package com.jh.app.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows toasts with the application's context.
 */
public class BaseToastV {
	private static BaseToastV instance;
	private Context context;

	private BaseToastV(Context context) {
		// Keeps only the application context, which outlives every screen, so the shared object
		// holds no screen.
		this.context = context.getApplicationContext();
	}

	public static synchronized BaseToastV getInstance(Context context) {
		if (instance == null) {
			// The first caller's context is kept; contexts passed later are ignored.
			instance = new BaseToastV(context);
		}
		return instance;
	}

	public void showToastShort(String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public void showToastLong(String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}
}
