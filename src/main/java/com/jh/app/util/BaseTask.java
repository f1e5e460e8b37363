/*
 * Holds the life of one background job: start runs prepareTask, the executor runs doTask on a pool
 * thread, and finish routes the result to success or fail unless the task was cancelled.
 */
package com.jh.app.util;

import android.content.Context;

import com.jh.common.app.application.AppSystem;
import com.jh.exception.JHException;

/**
 * A unit of background work: doTask runs off the main thread, then success or fail runs on it.
 */
public abstract class BaseTask {
	/**
	 * Volatile because it may be set on one thread and read on the pool and main threads.
	 */
	private volatile boolean cancelled;

	/**
	 * Runs on the main thread when the task is queued, before doTask.
	 */
	public void prepareTask(Void... params) {
	}

	public abstract void doTask() throws JHException;

	public void success() {
	}

	public void fail(String errorMessage) {
	}

	public void fail(JHException e) {
		// Passes only the message on, so subclasses may override either overload.
		fail(e.getMessage());
	}

	/**
	 * Neither success nor fail runs after this.
	 */
	public void cancelTask() {
		cancelled = true;
	}

	/**
	 * The application's context, for the task's work.
	 */
	public Context getContext() {
		return AppSystem.getInstance().getContext();
	}

	public boolean isCancelled() {
		return cancelled;
	}

	void start() {
		prepareTask();
	}

	/**
	 * Runs on the main thread after doTask, with its failure or null.
	 */
	void finish(JHException failure) {
		// A cancelled task ends silently, even when doTask had already finished.
		if (cancelled) {
			return;
		}
		if (failure == null) {
			success();
		} else {
			fail(failure);
		}
	}
}
