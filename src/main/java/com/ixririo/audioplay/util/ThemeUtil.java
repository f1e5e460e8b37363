/*
 * Maps the two known theme keys to drawable ids through a single shared instance, made on the
 * first getInstance call.
 */
package com.ixririo.audioplay.util;

import android.content.Context;

import com.pelmedor.commonlib.R;

/** The audio player's themed drawables by key; an unknown key gives 0. */
public class ThemeUtil {
	private static ThemeUtil util;

	public static ThemeUtil getInstance() {
		if (util == null) {
			util = new ThemeUtil();
		}
		return util;
	}

	public int getDrawableResId(Context ctx, String key) {
		if ("timing_selected".equals(key)) {
			return R.drawable.timing_selected;
		} else if ("point_selected".equals(key)) {
			return R.drawable.point_selected;
		}
		// Callers get 0, not a resource, for any other key or for null.
		return 0;
	}
}
