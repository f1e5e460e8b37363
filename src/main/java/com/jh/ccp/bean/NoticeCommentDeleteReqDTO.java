/*
 * Request holding a comment id, a notice id and two user ids; usrid has only a setter, so nothing
 * in this class reads it back.
 */
package com.jh.ccp.bean;

/**
 * The request that deletes a comment.
 */
public class NoticeCommentDeleteReqDTO {
	private String usrid;
	private String cometid;
	private String noticeid;
	private String userid;

	public String getCometid() {
		return cometid;
	}

	public void setCometid(String cometid) {
		this.cometid = cometid;
	}

	public String getNoticeid() {
		return noticeid;
	}

	public void setNoticeid(String noticeid) {
		this.noticeid = noticeid;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setUsrid(String usrid) {
		this.usrid = usrid;
	}
}
