/*
 * Wraps Android Base64 with NO_WRAP, so long input produces no line breaks.
 */
package com.jh.util;

import android.util.Base64;

public class Base64Util {

	/**
	 * Base64 text of the bytes, on one line.
	 */
	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
