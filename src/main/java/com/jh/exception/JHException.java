/*
 * An unchecked exception that carries either a message or the underlying cause of a failed task or
 * call.
 */
package com.jh.exception;

/**
 * Failure of a background task or a server call; BaseTask hands its message to fail.
 */
public class JHException extends RuntimeException {

	public JHException() {
		super();
	}

	public JHException(String message) {
		super(message);
	}

	public JHException(Throwable cause) {
		super(cause);
	}
}
