/*
 * Request holder whose three ids are set through setters and have no getters. orgId stays null if
 * it is never set.
 */
package com.jh.commercia.bean;

/**
 * Asks for the groups that a user belongs to in the app, within the app owner's org if known.
 */
public class QureyUserGroupReq {
	private String appId;
	private String userId;
	private String orgId;

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}
}
