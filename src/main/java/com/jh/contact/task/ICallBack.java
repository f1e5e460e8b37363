/*
 * fail takes the same type as success; the tasks here pass null, except JoinSquareTask, which
 * passes the square id.
 */
package com.jh.contact.task;

/**
 * Result of a contact task, handed back on the main thread.
 */
public interface ICallBack<T> {
	void success(T t);

	void fail(T t);
}
