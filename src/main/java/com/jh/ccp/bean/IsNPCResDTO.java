/*
 * Answer with no setters, so its fields keep false or null unless filled from outside the class;
 * getContent returns the Data flag.
 */
package com.jh.ccp.bean;

/**
 * The answer of the customer-service (NPC) check: whether the user serves the app's customers.
 */
public class IsNPCResDTO {
	private boolean IsSuccess;
	private String Message;
	private boolean Data;

	public boolean isIsSuccess() {
		return IsSuccess;
	}

	public String getMessage() {
		return Message;
	}

	public boolean getContent() {
		return Data;
	}
}
