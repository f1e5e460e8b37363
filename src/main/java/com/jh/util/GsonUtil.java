package com.jh.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * JSON to and from the app's DTOs.
 */
public class GsonUtil {
	private static final Gson gson = new Gson();

	public static String format(Object object) {
		return gson.toJson(object);
	}

	public static <T> T parseMessage(String json, Class<T> cls) {
		return gson.fromJson(json, cls);
	}

	public static <T> List<T> parseList(String json, Class<T> cls) {
		return gson.fromJson(json, TypeToken.getParameterized(List.class, cls).getType());
	}

	public static <T> T fromJson(String json, Class<T> cls) {
		return parseMessage(json, cls);
	}

	public static String toJson(Object object) {
		return format(object);
	}

	/**
	 * Text that is not the JSON expected.
	 */
	public static class JSONException extends RuntimeException {
		public JSONException(Throwable cause) {
			super(cause);
		}
	}
}
