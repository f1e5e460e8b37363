/*
 * Read-only answer with no setters, so its four fields keep false or null unless filled from
 * outside the class.
 */
package com.jh.ccp.bean;

/**
 * The answer of registering with an invitation code: its status code and the account registered.
 */
public class RegistResDTO {
	private boolean IsSuccess;
	private String Message;
	/**
	 * The status code is a String, not a number.
	 */
	private String StatusCode;
	private String InvitieeAccount;

	public boolean isIsSuccess() {
		return IsSuccess;
	}

	public String getMessage() {
		return Message;
	}

	public String getStatusCode() {
		return StatusCode;
	}

	public String getInvitieeAccount() {
		return InvitieeAccount;
	}
}
