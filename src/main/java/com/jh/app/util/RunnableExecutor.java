/*
 * Hands each Runnable to one fixed-size thread pool made at construction, so tasks beyond the
 * thread count wait in its queue.
 */
package com.jh.app.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs Runnables on a fixed pool of threads.
 */
public class RunnableExecutor {
	private ExecutorService pool;

	public RunnableExecutor(int threads) {
		pool = Executors.newFixedThreadPool(threads);
	}

	public void executeTask(Runnable task) {
		pool.execute(task);
	}
}
