/*
 * Write-only: both values, the size included, are strings, and each stays null until its setter is
 * called.
 */
package com.ixririo.mystorys.entity;

/** The question whether the app still has room for an upload of FileSize bytes (AppSV IsAppOverStorage). */
public class IsAppOverStorageDTO {
	private String AppId;
	private String FileSize;

	public void setAppId(String AppId) {
		this.AppId = AppId;
	}

	public void setFileSize(String FileSize) {
		this.FileSize = FileSize;
	}
}
