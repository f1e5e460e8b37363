package com.jh.ccp.org.model;

/**
 * Whether the org lets users apply to join it.
 */
public class AllowOrgStatusRes {
	private boolean IsSuccess;
	private boolean permit;
	private boolean checkType;

	public boolean isIsSuccess() {
		return IsSuccess;
	}

	public void setIsSuccess(boolean IsSuccess) {
		this.IsSuccess = IsSuccess;
	}

	public boolean isPermit() {
		return permit;
	}

	public void setPermit(boolean permit) {
		this.permit = permit;
	}

	public boolean isCheckType() {
		return checkType;
	}

	public void setCheckType(boolean checkType) {
		this.checkType = checkType;
	}
}
