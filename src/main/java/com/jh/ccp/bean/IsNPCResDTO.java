package com.jh.ccp.bean;

/**
 * The answer of the customer-service (NPC) check.
 */
public class IsNPCResDTO {
	private boolean IsSuccess;
	private String Message;
	private boolean Content;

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

	public boolean getContent() {
		return Content;
	}

	public void setContent(boolean Content) {
		this.Content = Content;
	}
}
