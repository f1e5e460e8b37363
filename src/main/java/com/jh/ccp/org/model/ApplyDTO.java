/*
 * Plain Serializable holder of the applicant's account, name, icon and the text sent with the
 * application. The getters and setters only store and return values, with no checks.
 */
package com.jh.ccp.org.model;

import java.io.Serializable;

/**
 * An application to join the org.
 */
public class ApplyDTO implements Serializable {
	/**
	 * The account and the name are separate fields, each set on its own.
	 */
	private String useraccount;
	private String username;
	private String headerIcon;
	private String content;

	public String getUseraccount() {
		return useraccount;
	}

	public void setUseraccount(String useraccount) {
		this.useraccount = useraccount;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getHeaderIcon() {
		return headerIcon;
	}

	public void setHeaderIcon(String headerIcon) {
		this.headerIcon = headerIcon;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
