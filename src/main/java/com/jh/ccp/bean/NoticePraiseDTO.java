/*
 * Mutable praise record with a notice id, a user id, two int flags and a long time, set and read
 * through plain accessors.
 */
package com.jh.ccp.bean;

import java.io.Serializable;

/**
 * A praise of a notice (table noticepraise).
 */
public class NoticePraiseDTO implements Serializable {
	private String noticeId;
	private String support_UId;
	/**
	 * An int rather than a boolean; nothing here limits it to 0 or 1.
	 */
	private int issupport;
	private int isSuccess;
	/**
	 * A long, unlike the Date times kept by comments and notices; no unit is fixed in this class.
	 */
	private long supportTime;

	public String getNoticeId() {
		return noticeId;
	}

	public void setNoticeId(String noticeId) {
		this.noticeId = noticeId;
	}

	public String getSupport_UId() {
		return support_UId;
	}

	public void setSupport_UId(String support_UId) {
		this.support_UId = support_UId;
	}

	public int getIssupport() {
		return issupport;
	}

	public void setIssupport(int issupport) {
		this.issupport = issupport;
	}

	public int getIsSuccess() {
		return isSuccess;
	}

	public void setIsSuccess(int isSuccess) {
		this.isSuccess = isSuccess;
	}

	public long getSupportTime() {
		return supportTime;
	}

	public void setSupportTime(long supportTime) {
		this.supportTime = supportTime;
	}
}
