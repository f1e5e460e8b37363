/*
 * Loads a menu icon drawable from an asset file by name.
 */
package com.jh.menu.view.linear;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * Menu icons shipped as asset files.
 */
public class MoreMenuView {

	/**
	 * @return the drawable of the asset file, or null when there is no such file
	 */
	public static Drawable formAssert(Context context, String fileName) {
		try {
			InputStream is = context.getAssets().open(fileName);
			// The asset's file name also becomes the drawable's source name.
			Drawable drawable = Drawable.createFromStream(is, fileName);
			is.close();
			return drawable;
		} catch (IOException e) {
			return null;
		}
	}
}
