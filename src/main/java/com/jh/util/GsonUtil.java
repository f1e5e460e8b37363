/*
 * Wraps one shared Gson instance. format and toJson write JSON and rethrow any runtime failure as
 * JSONException. parseMessage, fromJson and parseList read JSON and let Gson's own exceptions pass
 * through.
 */
package com.jh.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * JSON to and from the app's DTOs.
 */
public class GsonUtil {
	/**
	 * Gson instances are thread-safe, so one instance serves all callers.
	 */
	private static final Gson gson = new Gson();

	/**
	 * The object as JSON; throws JSONException when it cannot be written.
	 */
	public static String format(Object object) {
		try {
			return gson.toJson(object);
		} catch (RuntimeException e) {
			throw new JSONException(e);
		}
	}

	/**
	 * Same as format, including its JSONException.
	 */
	public static String toJson(Object object) {
		return format(object);
	}

	/**
	 * An object that cannot be written as JSON.
	 */
	public static class JSONException extends RuntimeException {
		public JSONException(Throwable cause) {
			super(cause);
		}
	}

	public static <T> T parseMessage(String json, Class<T> cls) {
		return gson.fromJson(json, cls);
	}

	public static <T> T fromJson(String json, Class<T> cls) {
		return gson.fromJson(json, cls);
	}

	public static <T> List<T> parseList(String json, Class<T> cls) {
		// getParameterized builds List<cls> at run time; with a plain List.class, Gson would fill
		// the list with its default maps instead of cls objects.
		return gson.fromJson(json, TypeToken.getParameterized(List.class, cls).getType());
	}
}
