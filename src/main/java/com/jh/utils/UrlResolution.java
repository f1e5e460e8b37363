/*
 * Splits a link's query into a name-to-value map.
 */
package com.jh.utils;

import java.util.HashMap;
import java.util.Map;

public class UrlResolution {

	/**
	 * The parameters of the link's query, by name ("a.htm?x=1&y=2" gives x=1, y=2); empty when it
	 * has none.
	 */
	public static Map<String, String> URLRequest(String url) {
		Map<String, String> map = new HashMap<String, String>();
		int start = url.indexOf('?');
		if (start < 0) {
			return map;
		}
		// Uses the text after the first '?', split on '&', with nothing percent-decoded. For
		// "a?x=1&y=&z#t&&=5" it gives x=1, y="", z#t="" and "=5"="", and skips the empty piece. A
		// repeated name keeps its last value.
		for (String pair : url.substring(start + 1).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(pair.substring(0, eq), pair.substring(eq + 1));
			} else if (!pair.isEmpty()) {
				map.put(pair, "");
			}
		}
		return map;
	}
}
