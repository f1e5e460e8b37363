/*
 * Wraps the version-check response and answers from its nested Data without failing when Data is
 * absent.
 */
package com.jh.ccp.bean;

/**
 * The version service's answer: the newest version and whether it is newer than the installed one.
 */
public class VersionRes {
	private boolean IsSuccess;
	private String Message;
	private Version Data;

	/** The newest version of the app. */
	static class Version {
		String VersionName;
		String DownloadUrl;
		boolean IsNew;
	}

	public boolean isIsSuccess() {
		return IsSuccess;
	}

	public String getMessage() {
		return Message;
	}

	/**
	 * Returns false when Data is missing, so an answer without data never reports an update.
	 */
	public boolean isNew() {
		return Data != null && Data.IsNew;
	}

	public String getVersionName() {
		// Returns null when Data is missing.
		return Data == null ? null : Data.VersionName;
	}
}
