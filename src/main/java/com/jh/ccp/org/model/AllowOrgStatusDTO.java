/*
 * Request body naming the org and the app whose apply status is asked; plain fields with getters
 * and setters.
 */
package com.jh.ccp.org.model;

/**
 * The request of the org's apply status.
 */
public class AllowOrgStatusDTO {
	private String OrgId;
	private String AppId;

	public String getOrgId() {
		return OrgId;
	}

	public void setOrgId(String OrgId) {
		this.OrgId = OrgId;
	}

	public String getAppId() {
		return AppId;
	}

	public void setAppId(String AppId) {
		this.AppId = AppId;
	}
}
