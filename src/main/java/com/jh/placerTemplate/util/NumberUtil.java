/*
 * Turns an optional numeric attribute string into an int.
 */
package com.jh.placerTemplate.util;

public class NumberUtil {

	/**
	 * The number the attribute holds; 0 when it is missing or empty.
	 */
	public static int totalNumber(String value) {
		// Spaces are trimmed, so " 7 " gives 7. Text that is not a whole number, such as "7a",
		// makes parseInt throw NumberFormatException.
		return value == null || value.trim().isEmpty() ? 0 : Integer.parseInt(value.trim());
	}
}
