/*
 * Runs BaseTasks on a fixed pool over its own deque. addTask runs the task's start hook on the
 * calling thread, registers the task and hands a wrapper to the pool. The wrapper runs doTask on a
 * worker and posts the result to the main looper, where the task leaves the register and finish
 * delivers success or fail.
 */
package com.jh.app.util;

import android.os.Handler;
import android.os.Looper;

import com.jh.exception.JHException;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs BaseTasks on a pool of threads, in the order of their queue, and reports each result on
 * the main thread.
 */
public class ConcurrenceExcutor {
	private static ConcurrenceExcutor instance;
	private LinkedBlockingDeque<Runnable> queue = new LinkedBlockingDeque<Runnable>();
	private ThreadPoolExecutor pool;
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Tasks queued or running.
	 */
	private ArrayList<BaseTask> tasks = new ArrayList<BaseTask>();

	public ConcurrenceExcutor(int threads) {
		// Core and maximum sizes are equal and the queue is unbounded, so at most threads tasks
		// run at once and the rest wait. Idle threads end after 30 seconds because core threads
		// may time out.
		pool = new ThreadPoolExecutor(threads, threads, 30, TimeUnit.SECONDS, queue);
		pool.allowCoreThreadTimeOut(true);
	}

	public static synchronized ConcurrenceExcutor getInstance() {
		if (instance == null) {
			instance = new ConcurrenceExcutor(5);
		}
		return instance;
	}

	public void addTask(BaseTask task) {
		task.start();
		pool.execute(wrap(task));
	}

	/**
	 * Queues the task at the end, after every task already waiting.
	 */
	public void appendTask(BaseTask task) {
		addTask(task);
	}

	/**
	 * Queues the task before every task already waiting.
	 */
	public void addTaskFirst(BaseTask task) {
		task.start();
		Runnable runnable = wrap(task);
		// While fewer tasks run than there are threads, execute lets the pool take the task now.
		// Otherwise it goes to the head of the pool's own queue, so the next free thread takes it
		// before tasks queued earlier.
		if (pool.getActiveCount() < pool.getCorePoolSize()) {
			pool.execute(runnable);
		} else {
			queue.offerFirst(runnable);
		}
	}

	/**
	 * Whether an equal task is queued or running.
	 */
	public boolean hasTask(BaseTask task) {
		synchronized (tasks) {
			// contains uses equals, so tasks match by content only where their class defines
			// equality; otherwise only the same object matches.
			return tasks.contains(task);
		}
	}

	/**
	 * Queues the task unless an equal one is queued or running.
	 */
	public void executeTaskIfNotExist(BaseTask task) {
		if (!hasTask(task)) {
			addTask(task);
		}
	}

	private Runnable wrap(final BaseTask task) {
		synchronized (tasks) {
			// Registered at wrap time, before the pool sees it, so hasTask finds the task from
			// queuing until its result is delivered.
			tasks.add(task);
		}
		return new Runnable() {
			public void run() {
				JHException failure = null;
				try {
					if (!task.isCancelled()) {
						task.doTask();
					}
				} catch (JHException e) {
					failure = e;
				} catch (RuntimeException e) {
					// A runtime exception becomes a failure as well, so a crash in doTask still
					// reaches fail.
					failure = new JHException(e);
				}
				final JHException result = failure;
				// Removal and finish both run on the main thread, so success and fail can touch
				// views.
				mainHandler.post(new Runnable() {
					public void run() {
						synchronized (tasks) {
							tasks.remove(task);
						}
						task.finish(result);
					}
				});
			}
		};
	}
}
