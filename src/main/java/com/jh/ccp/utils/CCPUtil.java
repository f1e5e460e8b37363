/*
 * Keeps the time of the last tap in shared static state, so each call both tests the half-second
 * window and restarts it.
 */
package com.jh.ccp.utils;

/**
 * Guards against a second tap while the first one is still being handled.
 */
public class CCPUtil {
	private static long lastClickTime;

	/**
	 * Whether this tap comes within half a second of the last one.
	 */
	public static synchronized boolean isFastDoubleClick() {
		long now = System.currentTimeMillis();
		boolean fast = now - lastClickTime < 500;
		lastClickTime = now;
		return fast;
	}
}
