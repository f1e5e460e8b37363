/*
 * Like ReturnInfo, but it also keeps the numeric code and an untyped Data value whose form depends
 * on the JSON, so callers must cast or re-parse it.
 */
package com.jh.common.bean;

/**
 * A service's whole answer: success, message, code and data.
 */
public class ReturnInfoExt {
	private boolean IsSuccess;
	private String Message;
	private int Code;
	private Object Data;

	public boolean isIsSuccess() {
		return IsSuccess;
	}

	public String getMessage() {
		return Message;
	}

	public int getCode() {
		return Code;
	}

	public Object getData() {
		return Data;
	}
}
