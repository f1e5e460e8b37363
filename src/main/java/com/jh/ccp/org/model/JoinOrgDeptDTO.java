/*
 * Names the org, the department, the user id and the account to place there. The fields are plain
 * and each is set on its own, with no check that they agree.
 */
package com.jh.ccp.org.model;

/**
 * The request that puts a user into a department of the org.
 */
public class JoinOrgDeptDTO {
	private String Account;
	private String OrgId;
	private String DeptId;
	private String UserId;

	public String getOrgId() {
		return OrgId;
	}

	public void setOrgId(String OrgId) {
		this.OrgId = OrgId;
	}

	public String getDeptId() {
		return DeptId;
	}

	public void setDeptId(String DeptId) {
		this.DeptId = DeptId;
	}

	public String getUserId() {
		return UserId;
	}

	public void setUserId(String UserId) {
		this.UserId = UserId;
	}

	public void setAccount(String account) {
		this.Account = account;
	}
}
