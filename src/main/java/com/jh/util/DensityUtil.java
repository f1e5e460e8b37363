/*
 * Converts dp sizes to pixels using the screen's density.
 */
package com.jh.util;

import android.content.Context;

public class DensityUtil {

	/**
	 * Pixels for a size in dp on this screen.
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds positive sizes to the nearest pixel: 3 dp at density 1.5 is 4.5, plus
		// 0.5 gives 5.
		return (int) (dpValue * scale + 0.5f);
	}
}
