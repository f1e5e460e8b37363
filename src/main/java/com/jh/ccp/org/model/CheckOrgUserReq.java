/*
 * Request body with the org id and the user id to check against it; plain getters and setters.
 */
package com.jh.ccp.org.model;

/**
 * The request of the org-member check.
 */
public class CheckOrgUserReq {
	private String OrgId;
	private String UserId;

	public String getOrgId() {
		return OrgId;
	}

	public void setOrgId(String OrgId) {
		this.OrgId = OrgId;
	}

	public String getUserId() {
		return UserId;
	}

	public void setUserId(String UserId) {
		this.UserId = UserId;
	}
}
