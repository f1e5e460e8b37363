/*
 * Success flag, server message and, in Data, the user found as a single String; plain getters and
 * setters with nothing derived.
 */
package com.jh.ccp.org.model;

/**
 * The answer of the account check: the user found.
 */
public class CheckAccountRes {
	private boolean IsSuccess;
	private String Message;
	private String Data;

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

	public String getData() {
		return Data;
	}

	public void setData(String Data) {
		this.Data = Data;
	}
}
