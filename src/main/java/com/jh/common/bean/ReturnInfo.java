/*
 * Holds a service answer's success flag and message, read through getters once JSON parsing has
 * filled the private fields.
 */
package com.jh.common.bean;

/**
 * A service's answer: whether it succeeded and its message.
 */
public class ReturnInfo {
	private boolean IsSuccess;
	private String Message;

	public boolean isIsSuccess() {
		return IsSuccess;
	}

	public String getMessage() {
		return Message;
	}
}
