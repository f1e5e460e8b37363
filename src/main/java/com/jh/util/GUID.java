/*
 * Returns a new random UUID as 36-character text on every call.
 */
package com.jh.util;

import java.util.UUID;

public class GUID {

	/**
	 * A new globally unique id, such as "3f2504e0-4f89-11d3-9a0c-0305e82c3301".
	 */
	public static String getGUID() {
		return UUID.randomUUID().toString();
	}
}
