package com.jh.common.bean;

import android.content.Context;

import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The app's client context for server calls: the signed-in user's context that the login service
 * answered (user, name, employee and session ids), kept as the answer's text and sent, URL-encoded,
 * with requests that need it.
 */
public class ContextDTO {
	private static Context context;
	private static String originString;
	private static String encodedString;
	private static ContextDTO current = new ContextDTO();

	private String LoginUserID;
	private String LoginUserName;
	private String EmployeeId;
	private String SessionID;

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
	 * Takes a login answer ({"IsSuccess":..,"ContextDTO":{..}}) as the current context; null
	 * clears it.
	 */
	public static synchronized void setContext(String answer) throws UnsupportedEncodingException {
		ReturnInfo info = answer == null ? null : GsonUtil.parseMessage(answer, ReturnInfo.class);
		if (info == null || info.getContextDTO() == null) {
			originString = null;
			encodedString = null;
			current = new ContextDTO();
			return;
		}
		originString = answer;
		current = info.getContextDTO();
		encodedString = URLEncoder.encode(GsonUtil.format(current), "UTF-8");
	}

	public static ContextDTO getInstance() {
		return current;
	}

	/**
	 * The login answer that setContext took, or null.
	 */
	public static String getOriginString() {
		return originString;
	}

	/**
	 * The context as URL-encoded JSON, or null when there is none.
	 */
	public static String getEncodedString() {
		return encodedString;
	}

	public static String getCurrentUserId() {
		return current.LoginUserID;
	}

	public static String getUserId() {
		return current.LoginUserID;
	}

	public static String getUserName() {
		return current.LoginUserName;
	}

	public static String getCurrentSessionId() {
		return current.SessionID;
	}

	public String getLoginUserID() {
		return LoginUserID;
	}

	public String getLoginUserName() {
		return LoginUserName;
	}

	public String getEmployeeId() {
		return EmployeeId;
	}

	/**
	 * A login service's answer with the user's context.
	 */
	public static class ReturnInfo {
		private boolean IsSuccess;
		private String Message;
		private ContextDTO ContextDTO;

		public boolean isIsSuccess() {
			return IsSuccess;
		}

		public String getMessage() {
			return Message;
		}

		public ContextDTO getContextDTO() {
			return ContextDTO;
		}
	}

	/**
	 * Thrown when a server call is made before the application has started.
	 */
	public static class UnInitiateException extends RuntimeException {
	}
}
