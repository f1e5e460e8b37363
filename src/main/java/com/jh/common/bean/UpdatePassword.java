package com.jh.common.bean;

/**
 * A request to change an account's password.
 */
public class UpdatePassword {
	private String Account;
	private String UserId;
	private String NewPassword;
	private String OldPassword;

	public void setAccount(String account) {
		Account = account;
	}

	public void setUserId(String userId) {
		UserId = userId;
	}

	public void setNewPassword(String newPassword) {
		NewPassword = newPassword;
	}

	public void setOldPassword(String oldPassword) {
		OldPassword = oldPassword;
	}
}
