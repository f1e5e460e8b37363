/*
 * Pairs a user's id with the display name shown for that user in a notice; both are null until
 * set.
 */
package com.jh.contact.group.model;

/**
 * A user named in a group notice.
 */
public class UData {
	private String userId;
	private String userName;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
