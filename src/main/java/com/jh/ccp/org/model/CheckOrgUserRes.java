/*
 * Holds only a success flag and the server's message, with no data field.
 */
package com.jh.ccp.org.model;

/**
 * The answer of the org-member check.
 */
public class CheckOrgUserRes {
	private boolean IsSuccess;
	private String Message;

	public boolean isIsSuccess() {
		return IsSuccess;
	}

	public void setIsSuccess(boolean IsSuccess) {
		this.IsSuccess = IsSuccess;
	}

	public String getMessage() {
		return Message;
	}

	public void setMessage(String Message) {
		this.Message = Message;
	}
}
