/*
 * Two-field request carrying an app id and a user id; both start null and are filled through their
 * setters.
 */
package com.jh.ccp.bean;

/**
 * The request of the customer-service (NPC) check.
 */
public class IsNPCReqDTO {
	private String AppId;
	private String UserId;

	public String getAppId() {
		return AppId;
	}

	public void setAppId(String AppId) {
		this.AppId = AppId;
	}

	public String getUserId() {
		return UserId;
	}

	public void setUserId(String UserId) {
		this.UserId = UserId;
	}
}
