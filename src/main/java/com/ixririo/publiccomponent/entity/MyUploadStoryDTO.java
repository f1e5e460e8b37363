/*
 * Adds an app id and a file size to the story answer; the size has a setter and no getter, so it
 * can be set but not read back.
 */
package com.ixririo.publiccomponent.entity;

/** A story the user publishes, with its upload state. */
public class MyUploadStoryDTO extends CategoryStoryResponseDTO {
	private String AppId;
	private long FileSize;

	public String getAppId() {
		return AppId;
	}

	public void setAppId(String AppId) {
		this.AppId = AppId;
	}

	public void setFileSize(long FileSize) {
		this.FileSize = FileSize;
	}
}
