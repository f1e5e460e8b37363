/*
 * Wraps the answer and its nested Status; the two status accessors read through Data.
 */
package com.jh.ccp.org.model;

/**
 * Whether the org lets users apply to join it, and whether an administrator checks each
 * application.
 */
public class AllowOrgStatusRes {
	private boolean IsSuccess;
	private String Message;
	private Status Data;

	/** The org's apply status. */
	static class Status {
		boolean Permit;
		boolean CheckType;
	}

	public boolean isIsSuccess() {
		return IsSuccess;
	}

	public boolean isPermit() {
		// Returns false when Data is missing, so an answer without a status reads as not permitted
		// and not checked.
		return Data != null && Data.Permit;
	}

	public boolean isCheckType() {
		return Data != null && Data.CheckType;
	}
}
