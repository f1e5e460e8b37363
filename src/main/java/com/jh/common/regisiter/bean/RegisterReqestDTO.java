package com.jh.common.regisiter.bean;

/**
 * A registration: the user and the SMS code.
 */
public class RegisterReqestDTO {
	private UserDTO UserInfoDTO;
	private String AuthCode;

	public UserDTO getUserInfoDTO() {
		return UserInfoDTO;
	}

	public void setUserInfoDTO(UserDTO UserInfoDTO) {
		this.UserInfoDTO = UserInfoDTO;
	}

	public String getAuthCode() {
		return AuthCode;
	}

	public void setAuthCode(String AuthCode) {
		this.AuthCode = AuthCode;
	}
}
