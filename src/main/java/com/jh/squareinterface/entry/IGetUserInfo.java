/*
 * Four read-only queries about the logged-in user, one for each detail shown.
 */
package com.jh.squareinterface.entry;

/**
 * The logged-in user, as the square shows it.
 */
public interface IGetUserInfo {
	boolean isLogin();

	String getUserName();

	String getUserIcon();

	String getSignName();
}
