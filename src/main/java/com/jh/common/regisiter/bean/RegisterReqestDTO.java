/*
 * Body of RegisterNewTask's request. It has only setters, and its fields are read when it is
 * turned into JSON.
 */
package com.jh.common.regisiter.bean;

/**
 * A registration: the user and the SMS code.
 */
public class RegisterReqestDTO {
	private UserDTO UserInfoDTO;
	private String AuthCode;

	public void setUserInfoDTO(UserDTO UserInfoDTO) {
		this.UserInfoDTO = UserInfoDTO;
	}

	public void setAuthCode(String AuthCode) {
		this.AuthCode = AuthCode;
	}
}
