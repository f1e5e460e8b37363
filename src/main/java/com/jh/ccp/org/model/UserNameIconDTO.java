/*
 * Serializable holder of a user's id, display name and head icon, with plain accessors.
 */
package com.jh.ccp.org.model;

import java.io.Serializable;

/**
 * A user's id, name and icon.
 */
public class UserNameIconDTO implements Serializable {
	private String UserId;
	private String Name;
	private String HeadIcon;

	public String getUserId() {
		return UserId;
	}

	public void setUserId(String UserId) {
		this.UserId = UserId;
	}

	public String getName() {
		return Name;
	}

	public void setName(String Name) {
		this.Name = Name;
	}

	public String getHeadIcon() {
		return HeadIcon;
	}
}
