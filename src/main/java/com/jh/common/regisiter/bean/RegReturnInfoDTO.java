/*
 * RegisterTask and RegisterNewTask parse the service's answer into this object. IsSuccess picks
 * the outcome, and Message carries the text in both cases.
 */
package com.jh.common.regisiter.bean;

/**
 * The answer of a registration.
 */
public class RegReturnInfoDTO {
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
