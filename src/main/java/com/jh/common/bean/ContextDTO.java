package com.jh.common.bean;

import android.content.Context;

import com.jh.net.JHHttpClient;

/**
 * The app's client context for server calls.
 */
public class ContextDTO {
	private static Context context;

	public static void init(Context appContext) {
		context = appContext;
	}

	/**
	 * A client for one server call; throws when the application has not set the context up.
	 */
	public static JHHttpClient getWebClient() {
		if (context == null) {
			throw new UnInitiateException();
		}
		return new JHHttpClient();
	}

	/**
	 * Thrown when a server call is made before the application has started.
	 */
	public static class UnInitiateException extends RuntimeException {
	}
}
