package com.jh.ccp.bean;

/**
 * The answer of registering with an invitation code.
 */
public class RegistResDTO {
	private boolean IsSuccess;
	private String Message;
	private String StatusCode;
	private String InvitieeAccount;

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

	public void setStatusCode(String StatusCode) {
		this.StatusCode = StatusCode;
	}

	public String getInvitieeAccount() {
		return InvitieeAccount;
	}

	public void setInvitieeAccount(String InvitieeAccount) {
		this.InvitieeAccount = InvitieeAccount;
	}
}
