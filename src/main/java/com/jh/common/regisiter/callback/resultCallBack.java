/*
 * Callers override success and whichever failed form the task calls. Both failed forms do nothing
 * by default.
 */
package com.jh.common.regisiter.callback;

/**
 * The end of a registration or account call: its result, or the failure's message (and status).
 */
public abstract class resultCallBack<T> {
	public abstract void success(T result);

	public void failed(String errMsg) {
	}

	public void failed(String errMsg, String statusCode) {
	}
}
