/*
 * Resizes a bitmap to exactly the given width and height with filtering, without keeping its
 * aspect ratio.
 */
package com.jh.ccp.utils;

import android.graphics.Bitmap;

/**
 * Scales pictures loaded on the device.
 */
public class NativeImageLoader {
	/**
	 * The picture scaled to the size.
	 */
	public static Bitmap getNewBitmap(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
