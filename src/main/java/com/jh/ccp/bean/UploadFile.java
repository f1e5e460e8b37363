/*
 * Tracks a batch of pictures being uploaded. The outer object holds a counter and the list of
 * entries. Each inner entry gets a random id when it is built and receives its urls later.
 * UploadFileInner is a non-static inner class, so each entry is built from an UploadFile instance,
 * as upload.new UploadFileInner().
 */
package com.jh.ccp.bean;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The pictures of one notice on their way to the file server: how many are still uploading and
 * each one's path and urls.
 */
public class UploadFile {
	/**
	 * Only callers set this value; nothing in this class changes it when entries are added or
	 * finish.
	 */
	private int uploadCount;
	/**
	 * Starts empty, and getUploadList returns this same list, so entries are added through it.
	 */
	private List<UploadFileInner> uploadList = new ArrayList<UploadFileInner>();

	public int getUploadCount() {
		return uploadCount;
	}

	public void setUploadCount(int uploadCount) {
		this.uploadCount = uploadCount;
	}

	public List<UploadFileInner> getUploadList() {
		return uploadList;
	}

	/**
	 * One picture: its local path, the id it is uploaded under and the urls it gets.
	 */
	public class UploadFileInner {
		/**
		 * A random UUID fixed at construction; no setter exists, so it stays the same for the
		 * entry's lifetime.
		 */
		private String guid = UUID.randomUUID().toString();
		private String filePath;
		private String fileUrl;
		private String fileThumbUrl;

		public String getGuid() {
			return guid;
		}

		public void setFilePath(String filePath) {
			this.filePath = filePath;
		}

		public String getFileUrl() {
			return fileUrl;
		}

		public void setFileUrl(String fileUrl) {
			this.fileUrl = fileUrl;
		}

		public String getFileThumbUrl() {
			return fileThumbUrl;
		}

		public void setFileThumbUrl(String fileThumbUrl) {
			this.fileThumbUrl = fileThumbUrl;
		}
	}
}
