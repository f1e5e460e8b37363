/*
 * Extends the story answer with the state of its download, so one object serves both for listing
 * the story and for following its transfer. Every field is plain and unchecked, and nothing keeps
 * the sizes, counts and texts consistent with one another.
 */
package com.ixririo.publiccomponent.entity;

/** A story the user downloads, with its download state. */
public class MyDowloadStoryDTO extends CategoryStoryResponseDTO {
	private String DownalodID;
	/**
	 * DownloadControl is a bare int with no named values here; a fresh object holds 0.
	 */
	private int DownloadControl;
	/**
	 * The cookie, ETag, last-modified, referer and user-agent texts are stored as given, with no
	 * parsing or checks.
	 */
	private String DownloadCookiedata;
	/**
	 * A progress fraction from the two long sizes is DownloadCurrentSize / DownloadTotalSize, e.g.
	 * 512 of 2048 bytes gives 0.25; both start at 0, so a division needs a guard against a zero
	 * total.
	 */
	private long DownloadCurrentSize;
	private String DownloadETag;
	private String DownloadLastmod;
	private String DownloadLocalURI;
	/**
	 * DownloadNumFailed and DownloadRetryAfter are Strings, not numbers, so counting or comparing
	 * them needs parsing first, and a fresh object holds null in both.
	 */
	private String DownloadNumFailed;
	private String DownloadReferer;
	private String DownloadRetryAfter;
	private long DownloadTotalSize;
	private String DownloadUri;
	private String DownloadUseragent;

	public String getDownalodID() {
		return DownalodID;
	}

	public void setDownalodID(String DownalodID) {
		this.DownalodID = DownalodID;
	}

	public int getDownloadControl() {
		return DownloadControl;
	}

	public void setDownloadControl(int DownloadControl) {
		this.DownloadControl = DownloadControl;
	}

	public String getDownloadCookiedata() {
		return DownloadCookiedata;
	}

	public void setDownloadCookiedata(String DownloadCookiedata) {
		this.DownloadCookiedata = DownloadCookiedata;
	}

	public long getDownloadCurrentSize() {
		return DownloadCurrentSize;
	}

	public void setDownloadCurrentSize(long DownloadCurrentSize) {
		this.DownloadCurrentSize = DownloadCurrentSize;
	}

	public String getDownloadETag() {
		return DownloadETag;
	}

	public void setDownloadETag(String DownloadETag) {
		this.DownloadETag = DownloadETag;
	}

	public String getDownloadLastmod() {
		return DownloadLastmod;
	}

	public void setDownloadLastmod(String DownloadLastmod) {
		this.DownloadLastmod = DownloadLastmod;
	}

	public String getDownloadLocalURI() {
		return DownloadLocalURI;
	}

	public void setDownloadLocalURI(String DownloadLocalURI) {
		this.DownloadLocalURI = DownloadLocalURI;
	}

	public String getDownloadNumFailed() {
		return DownloadNumFailed;
	}

	public void setDownloadNumFailed(String DownloadNumFailed) {
		this.DownloadNumFailed = DownloadNumFailed;
	}

	public String getDownloadReferer() {
		return DownloadReferer;
	}

	public void setDownloadReferer(String DownloadReferer) {
		this.DownloadReferer = DownloadReferer;
	}

	public String getDownloadRetryAfter() {
		return DownloadRetryAfter;
	}

	public void setDownloadRetryAfter(String DownloadRetryAfter) {
		this.DownloadRetryAfter = DownloadRetryAfter;
	}

	public long getDownloadTotalSize() {
		return DownloadTotalSize;
	}

	public void setDownloadTotalSize(long DownloadTotalSize) {
		this.DownloadTotalSize = DownloadTotalSize;
	}

	public String getDownloadUri() {
		return DownloadUri;
	}

	public void setDownloadUri(String DownloadUri) {
		this.DownloadUri = DownloadUri;
	}

	public String getDownloadUseragent() {
		return DownloadUseragent;
	}

	public void setDownloadUseragent(String DownloadUseragent) {
		this.DownloadUseragent = DownloadUseragent;
	}
}
