/*
 * Result pair of a success flag and a message, both false or null until set through their setters.
 */
package com.jh.ccp.bean;

/**
 * The answer of deleting a comment.
 */
public class NoticeCommentDeleteResDTO {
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
