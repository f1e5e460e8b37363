/*
 * Copies the display's pixel width and height from a context's resources into a small holder.
 */
package com.jh.common.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class CellphonePropertiesUtils {

	/**
	 * The screen's size in pixels.
	 */
	public static class Screen {
		public int widthPixels;
		public int heightPixels;
	}

	/**
	 * Returns a new Screen on every call, so a caller may change its fields without affecting
	 * anyone else.
	 */
	public static Screen getScreenPix(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		Screen screen = new Screen();
		screen.widthPixels = metrics.widthPixels;
		screen.heightPixels = metrics.heightPixels;
		return screen;
	}
}
