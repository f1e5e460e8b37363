/*
 * Request naming a notice and a user, with capitalised field names and plain accessors; both
 * fields start null.
 */
package com.jh.ccp.bean;

/**
 * The request that praises a notice.
 */
public class NoticePraiseReq {
	private String NoticeId;
	private String Support_UId;

	public String getNoticeId() {
		return NoticeId;
	}

	public void setNoticeId(String NoticeId) {
		this.NoticeId = NoticeId;
	}

	public String getSupport_UId() {
		return Support_UId;
	}

	public void setSupport_UId(String Support_UId) {
		this.Support_UId = Support_UId;
	}
}
