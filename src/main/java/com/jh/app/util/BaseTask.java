package com.jh.app.util;

import com.jh.exception.JHException;

/**
 * A unit of background work: doTask runs off the main thread, then success or fail runs on it.
 */
public abstract class BaseTask {

	public abstract void doTask() throws JHException;

	public void success() {
	}

	public void fail(String errorMessage) {
	}

	public void fail(JHException e) {
		fail(e.getMessage());
	}
}
