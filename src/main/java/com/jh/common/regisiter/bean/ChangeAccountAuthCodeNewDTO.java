package com.jh.common.regisiter.bean;

/**
 * The request of an SMS code for an account.
 */
public class ChangeAccountAuthCodeNewDTO {
	private String NewAccount;
	private int GenAuthCodeType;
	private String PicAuthCode;
	private String AppId;

	public String getNewAccount() {
		return NewAccount;
	}

	public void setNewAccount(String NewAccount) {
		this.NewAccount = NewAccount;
	}

	public int getGenAuthCodeType() {
		return GenAuthCodeType;
	}

	public void setGenAuthCodeType(int GenAuthCodeType) {
		this.GenAuthCodeType = GenAuthCodeType;
	}

	public String getPicAuthCode() {
		return PicAuthCode;
	}

	public void setPicAuthCode(String PicAuthCode) {
		this.PicAuthCode = PicAuthCode;
	}

	public String getAppId() {
		return AppId;
	}

	public void setAppId(String AppId) {
		this.AppId = AppId;
	}
}
