/*
 * Subclasses override onSuccess and onFailure, which do nothing here. sendSuccess and sendFailure
 * wrap the matching call in a Runnable and pass it to deliver.
 */
package com.ixririo.publiccomponent.netbase;

import android.os.Handler;
import android.os.Looper;

/**
 * Receives the answer of a request sent by {@link AsyncJHHttpClient} or {@link JHHttpRequest}.
 * With a {@link #handler} the answer is handed to the thread of that handler (the main thread by
 * default); with none it is handed over on the thread that sent the request.
 */
public class JHResponseHandler {
	protected Handler handler;

	public JHResponseHandler() {
		// Binds to the looper of the thread that builds the handler, so build it on the thread
		// that should receive the answer. On a thread without a looper no handler is made, and
		// answers run inline on the request thread.
		if (Looper.myLooper() != null) {
			handler = new Handler(Looper.myLooper());
		}
	}

	public void onSuccess(int statusCode, String content) {
	}

	public void onFailure(Throwable error, String content) {
	}

	void sendSuccess(final int statusCode, final String content) {
		deliver(new Runnable() {
			@Override
			public void run() {
				onSuccess(statusCode, content);
			}
		});
	}

	void sendFailure(final Throwable error, final String content) {
		deliver(new Runnable() {
			@Override
			public void run() {
				onFailure(error, content);
			}
		});
	}

	private void deliver(Runnable r) {
		if (handler == null) {
			r.run();
		} else {
			// Posted, so the callback runs later from that looper's queue, after the request
			// thread has moved on.
			handler.post(r);
		}
	}
}
