package com.jh.app.util;

import android.os.Handler;
import android.os.Looper;

import com.jh.exception.JHException;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs BaseTasks on a pool of threads and reports each result on the main thread.
 */
public class ConcurrenceExcutor {
	private static ConcurrenceExcutor instance;
	private ExecutorService pool;
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	public ConcurrenceExcutor(int threads) {
		pool = Executors.newFixedThreadPool(threads);
	}

	public static synchronized ConcurrenceExcutor getInstance() {
		if (instance == null) {
			instance = new ConcurrenceExcutor(5);
		}
		return instance;
	}

	public void addTask(final BaseTask task) {
		pool.execute(new Runnable() {
			public void run() {
				JHException failure = null;
				try {
					task.doTask();
				} catch (JHException e) {
					failure = e;
				} catch (RuntimeException e) {
					failure = new JHException(e);
				}
				final JHException result = failure;
				mainHandler.post(new Runnable() {
					public void run() {
						if (result == null) {
							task.success();
						} else {
							task.fail(result);
						}
					}
				});
			}
		});
	}
}
