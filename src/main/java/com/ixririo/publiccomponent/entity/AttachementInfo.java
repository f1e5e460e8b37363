/*
 * Carries one piece of a story's file toward the file server as plain mutable fields, with no
 * checks and no logic of its own. Every setter stores its argument as given, so nulls, negative
 * values and a start past the total are all accepted, and a fresh object holds null texts and
 * zeros.
 */
package com.ixririo.publiccomponent.entity;

/** One piece of a story's file on its way to the file server. */
public class AttachementInfo {
	private String AttachementId;
	private String StoryId;
	private int FileType;
	private String LocalUrl;
	private String NetUrl;
	/**
	 * Offsets and the whole size are long, so files past 2 GiB fit, but a piece length is an int,
	 * so one piece holds at most Integer.MAX_VALUE bytes.
	 */
	private long StartPosition;
	private long TotalBytes;
	private int FilePieceLenght;
	private int UploadStatus;

	public String getAttachementId() {
		return AttachementId;
	}

	public void setAttachementId(String AttachementId) {
		this.AttachementId = AttachementId;
	}

	public String getStoryId() {
		return StoryId;
	}

	public void setStoryId(String StoryId) {
		this.StoryId = StoryId;
	}

	public int getFileType() {
		return FileType;
	}

	public void setFileType(int FileType) {
		this.FileType = FileType;
	}

	public String getLocalUrl() {
		return LocalUrl;
	}

	public void setLocalUrl(String LocalUrl) {
		this.LocalUrl = LocalUrl;
	}

	public String getNetUrl() {
		return NetUrl;
	}

	public void setNetUrl(String NetUrl) {
		this.NetUrl = NetUrl;
	}

	public long getStartPosition() {
		return StartPosition;
	}

	public void setStartPosition(long StartPosition) {
		this.StartPosition = StartPosition;
	}

	public long getTotalBytes() {
		return TotalBytes;
	}

	public void setTotalBytes(long TotalBytes) {
		this.TotalBytes = TotalBytes;
	}

	public int getFilePieceLenght() {
		return FilePieceLenght;
	}

	public void setFilePieceLenght(int FilePieceLenght) {
		this.FilePieceLenght = FilePieceLenght;
	}

	public int getUploadStatus() {
		return UploadStatus;
	}

	public void setUploadStatus(int UploadStatus) {
		this.UploadStatus = UploadStatus;
	}
}
