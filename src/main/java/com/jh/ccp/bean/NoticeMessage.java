/*
 * Serializable holder of a message id, the notice it refers to, a user id, the text and a Date,
 * all behind plain accessors.
 */
package com.jh.ccp.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * A notice message (a comment or praise on one's notice).
 */
public class NoticeMessage implements Serializable {
	private String messageId;
	private String noticeid;
	private String userid;
	private String content;
	/**
	 * Held by reference: the getter and setter pass the same Date, so changes made to it elsewhere
	 * change this message.
	 */
	private Date time;

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}
}
