/*
 * Success flag, message and a status code kept as a String. It is Serializable, so it can be
 * serialized inside ApplyOrgList.
 */
package com.jh.ccp.org.model;

import java.io.Serializable;

/**
 * The answer of joining a department.
 */
public class JoinOrgDeptRep implements Serializable {
	private boolean IsSuccess;
	private String Message;
	private String StatusCode;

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

	public String getStatusCode() {
		return StatusCode;
	}
}
