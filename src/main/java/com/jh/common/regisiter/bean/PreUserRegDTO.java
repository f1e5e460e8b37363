/*
 * RegisterTask turns this into JSON for an org registration. AuthCode and IWeCode have only
 * setters, so they are read only through that serialization, never by the code itself.
 */
package com.jh.common.regisiter.bean;

/**
 * A registration into the org: account, SMS code, password and the org's code.
 */
public class PreUserRegDTO {
	private String Account;
	private String AuthCode;
	private String Password;
	private String IWeCode;

	public String getAccount() {
		return Account;
	}

	public void setAccount(String Account) {
		this.Account = Account;
	}

	public void setAuthCode(String AuthCode) {
		this.AuthCode = AuthCode;
	}

	public String getPassword() {
		return Password;
	}

	public void setPassword(String Password) {
		this.Password = Password;
	}

	public void setIWeCode(String IWeCode) {
		this.IWeCode = IWeCode;
	}
}
