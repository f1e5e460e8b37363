/*
 * Unchecked, so callers of sendMessage are not forced to catch it despite its throws clause.
 */
package com.jh.common.messagecenter.protocal;

/**
 * A packet could not be built or sent on the message socket.
 */
public class SocketException extends RuntimeException {
	public SocketException(String message) {
		super(message);
	}
}
