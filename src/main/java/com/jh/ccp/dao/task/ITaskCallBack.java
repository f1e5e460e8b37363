/*
 * Every method is an empty default, so a caller overrides only the outcomes it needs.
 */
package com.jh.ccp.dao.task;

/**
 * The end of a chat-platform task: success or failure, with or without a result.
 */
public abstract class ITaskCallBack {
	public void success() {
	}

	public void success(Object obj) {
	}

	public void fail() {
	}

	public void fail(Object obj) {
	}
}
