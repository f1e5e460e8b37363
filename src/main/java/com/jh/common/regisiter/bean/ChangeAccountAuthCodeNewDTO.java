/*
 * Holds an SMS code request. Most fields have only setters and are read when the object is turned
 * into JSON. AuthCodeTask adds IWeCode beside its fields, and GetCaptchaTask sends it wrapped in
 * SecurityCodeReqestDTO.
 */
package com.jh.common.regisiter.bean;

/**
 * The request of an SMS code for an account.
 */
public class ChangeAccountAuthCodeNewDTO {
	private String NewAccount;
	private int GenAuthCodeType;
	private String PicAuthCode;
	private String AppId;

	public void setNewAccount(String NewAccount) {
		this.NewAccount = NewAccount;
	}

	public void setGenAuthCodeType(int GenAuthCodeType) {
		this.GenAuthCodeType = GenAuthCodeType;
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
