/*
 * Answer holding an int code, a long date, a message and a success flag.
 */
package com.jh.ccp.bean;

/**
 * The answer of a notice call: code, server time and message.
 */
public class NoticePublishResDTO {
	/**
	 * Has only a getter, so it stays 0 unless filled from outside the class.
	 */
	private int code;
	private long date;
	private String message;
	private boolean IsSuccess;

	public int getCode() {
		return code;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public boolean isIsSuccess() {
		return IsSuccess;
	}

	public void setIsSuccess(boolean IsSuccess) {
		this.IsSuccess = IsSuccess;
	}
}
