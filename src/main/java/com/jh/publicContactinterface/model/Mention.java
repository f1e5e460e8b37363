/*
 * Describes one @mention in a message's text. It is Serializable so that it can travel inside a
 * serialized MessageContent.
 */
package com.jh.publicContactinterface.model;

import java.io.Serializable;

/**
 * An @mention inside a square message: who, and where in the text (end inclusive).
 */
public class Mention implements Serializable {
	private static final long serialVersionUID = 1L;

	private String userId;
	private String userAppId;
	private String userName;
	/**
	 * start and end have getters only, so code in this package can read them but not set them.
	 */
	private int start;
	private int end;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserAppId() {
		return userAppId;
	}

	public void setUserAppId(String userAppId) {
		this.userAppId = userAppId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}
}
