/*
 * Holds a single listener in a static field; setting another one replaces it, and passing null
 * clears it.
 */
package com.jh.square.util;

/**
 * The square's way to log the chat platform out.
 */
public class LoginUtil {
	private static OnPublishCCPLogoutListener mCCPLogoutListener;

	/**
	 * Told when the square logs the user out of the chat platform.
	 */
	public interface OnPublishCCPLogoutListener {
		void OnPublishCCPLogout();
	}

	public static void setmCCPLogoutListener(OnPublishCCPLogoutListener listener) {
		mCCPLogoutListener = listener;
	}
}
