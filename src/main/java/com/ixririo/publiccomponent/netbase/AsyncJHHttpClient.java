/*
 * post returns at once. A cached thread pool runs each JHHttpRequest on a reused or new thread, so
 * requests run in parallel with no fixed thread limit.
 */
package com.ixririo.publiccomponent.netbase;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Sends requests on a background thread; each answer goes to its {@link JHResponseHandler}. */
public class AsyncJHHttpClient {
	private final ExecutorService executor = Executors.newCachedThreadPool();

	public void post(String url, Map<String, String> headers, String body, JHResponseHandler responseHandler) {
		executor.execute(new JHHttpRequest(url, headers, body, responseHandler));
	}
}
