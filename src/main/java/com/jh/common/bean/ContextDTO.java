/*
 * Holds the app context needed before HTTP clients are made, and the session of the logged-in user
 * as parsed from a login answer's JSON. setContext parses the answer with GsonUtil into the nested
 * ReturnInfo and keeps both the raw JSON and its embedded context as shared static state.
 * getInstance and the static user getters read that state, and getEncodedString turns it back into
 * URL-encoded JSON. init must run before getWebClient, and the synchronized statics keep the raw
 * text and the parsed context in step with each other.
 */
package com.jh.common.bean;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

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
		// A call made before init fails here with UnInitiateException, before any client is built.
		if (context == null) {
			throw new UnInitiateException();
		}
		return new JHHttpClient();
	}

	/**
	 * The login context that the last successful login answered (a ReturnInfo's JSON), or null.
	 */
	private static String originString;
	private static ContextDTO current;

	private String LoginUserID;
	private String LoginUserName;
	private String LoginUserCode;
	private String EmployeeId;
	private String SessionID;

	/**
	 * The context of the logged-in (or anonymous) user; an empty one when nobody is logged in.
	 */
	public static synchronized ContextDTO getInstance() {
		// Returns a fresh empty object rather than null when nobody is logged in, so the static
		// getters below give null fields instead of throwing.
		return current != null ? current : new ContextDTO();
	}

	/**
	 * Keeps a login answer (ReturnInfo JSON) as the current context; null clears it.
	 */
	public static synchronized void setContext(String returnInfo) throws UnsupportedEncodingException {
		ReturnInfo info = returnInfo == null ? null : GsonUtil.parseMessage(returnInfo, ReturnInfo.class);
		// When the text is null or its answer carries no context, both fields are cleared
		// together, so originString and current are never half set.
		originString = info == null || info.getContextDTO() == null ? null : returnInfo;
		current = originString == null ? null : info.getContextDTO();
	}

	public static synchronized String getOriginString() {
		return originString;
	}

	/**
	 * The current context as URL-encoded JSON, or null when nobody is logged in.
	 */
	public static synchronized String getEncodedString() {
		try {
			// Serializes the current object with GsonUtil, then URL-encodes it as UTF-8; UTF-8 is
			// always supported, so the checked exception is rethrown as unchecked.
			return current == null ? null : URLEncoder.encode(GsonUtil.format(current), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String getUserId() {
		return getInstance().LoginUserID;
	}

	public static String getCurrentUserId() {
		return getInstance().LoginUserID;
	}

	public static String getCurrentSessionId() {
		return getInstance().SessionID;
	}

	public static String getUserName() {
		return getInstance().LoginUserName;
	}

	public String getLoginUserID() {
		return LoginUserID;
	}

	public String getLoginUserName() {
		return LoginUserName;
	}

	public String getLoginUserCode() {
		return LoginUserCode;
	}

	public String getEmployeeId() {
		return EmployeeId;
	}

	/**
	 * A service's answer: its success flag, message and, for a login, the user's context.
	 */
	public static class ReturnInfo {
		private boolean IsSuccess;
		private String Message;
		private int Code;
		/**
		 * The services put the context in "ContextDTO"; the stand-in server's envelope names it
		 * "Data".
		 */
		@SerializedName(value = "ContextDTO", alternate = "Data")
		private ContextDTO contextDTO;

		public boolean isIsSuccess() {
			return IsSuccess;
		}

		public String getMessage() {
			return Message;
		}

		public int getCode() {
			return Code;
		}

		public ContextDTO getContextDTO() {
			return contextDTO;
		}
	}

	/**
	 * Thrown when a server call is made before the application has started.
	 */
	public static class UnInitiateException extends RuntimeException {
	}
}
