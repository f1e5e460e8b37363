/*
 * Declares the callback that receives a database task's result as a plain Object.
 */
package com.jh.persistence.db;

/**
 * Database work done off the main thread.
 */
public class DBExecutorHelper {

	/**
	 * Gets the result of the database work once it is done.
	 */
	public interface FinishDBTask {
		void finish(Object object);
	}
}
