/*
 * Holder for one notice event: the notice id, a type string, a user id and a time as a long, all
 * set and read through plain accessors.
 */
package com.jh.ccp.bean;

import java.io.Serializable;

/**
 * A micro-share notice pushed over the socket.
 */
public class MicroShareDTO implements Serializable {
	private String noticeId;
	private String type;
	private String uid;
	private long time;

	public String getNoticeId() {
		return noticeId;
	}

	public void setNoticeId(String noticeId) {
		this.noticeId = noticeId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
