/*
 * Carries a password change: the account and user id that name the user, plus the old and new
 * passwords, each set through its own setter, with no getters.
 */
package com.jh.common.bean;

/**
 * A request to change a user's password.
 */
public class UpdatePassword {
	private String Account;
	private String UserId;
	private String OldPassword;
	private String NewPassword;

	public void setAccount(String account) {
		Account = account;
	}

	public void setUserId(String userId) {
		UserId = userId;
	}

	public void setOldPassword(String oldPassword) {
		OldPassword = oldPassword;
	}

	public void setNewPassword(String newPassword) {
		NewPassword = newPassword;
	}
}
