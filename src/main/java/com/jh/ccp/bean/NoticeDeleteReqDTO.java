/*
 * Write-only request: both ids have setters but no getters in this class.
 */
package com.jh.ccp.bean;

/**
 * The request that deletes a notice.
 */
public class NoticeDeleteReqDTO {
	private String noticeid;
	private String usrid;

	public void setNoticeid(String noticeid) {
		this.noticeid = noticeid;
	}

	public void setUsrid(String usrid) {
		this.usrid = usrid;
	}
}
