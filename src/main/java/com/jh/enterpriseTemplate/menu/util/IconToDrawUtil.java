/*
 * Turns menu icon numbers into drawable ids by resource name.
 */
package com.jh.enterpriseTemplate.menu.util;

import android.content.Context;
import android.text.TextUtils;

/**
 * Menu icons by number: iconum "11" is the drawable menu_icon11.
 */
public class IconToDrawUtil {

	/**
	 * @return the drawable id, or 0 when iconum is empty or names no drawable
	 */
	public static int getDrawResId(Context context, String iconum) {
		if (TextUtils.isEmpty(iconum)) {
			return 0;
		}
		// Spaces are trimmed first, so " 7 " looks up menu_icon7; getIdentifier answers 0 when
		// nothing matches.
		return context.getResources().getIdentifier("menu_icon" + iconum.trim(), "drawable", context.getPackageName());
	}
}
