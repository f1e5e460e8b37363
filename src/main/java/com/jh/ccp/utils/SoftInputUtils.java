/*
 * Hides the keyboard only for an activity context with a focused view, using that view's window
 * token; any other context, or no focus, does nothing.
 */
package com.jh.ccp.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Hides the soft keyboard.
 */
public class SoftInputUtils {
	public static void hideSoftInputMethod(Context context) {
		if (!(context instanceof Activity)) {
			return;
		}
		View focus = ((Activity) context).getCurrentFocus();
		if (focus != null) {
			((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}
}
