/*
 * Holds the commenter's name and the comment's text. It is Serializable with a fixed
 * serialVersionUID of 1.
 */
package com.jh.commercia.bean;

import java.io.Serializable;

/**
 * One comment on a news item.
 */
public class ReturnCommentDTO implements Serializable {
	private static final long serialVersionUID = 1L;

	private String userName;
	private String content;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
