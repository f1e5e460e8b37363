/*
 * The administrator's answer as the applicant receives it: the sender, the message ids, the
 * decision and a text, with the send time and a type. Every value is a String, agree included, so
 * callers compare text rather than a boolean.
 */
package com.jh.ccp.org.model;

import java.io.Serializable;

/**
 * The administrator's answer to an application, pushed to the applicant.
 */
public class ApplyOrgOfflineDTO implements Serializable {
	private String fromid;
	private String msgid;
	private String joinid;
	private String agree;
	private String msg;
	private String sendtime;
	private String type;

	public String getFromid() {
		return fromid;
	}

	public void setFromid(String fromid) {
		this.fromid = fromid;
	}

	public String getMsgid() {
		return msgid;
	}

	public void setMsgid(String msgid) {
		this.msgid = msgid;
	}

	public void setJoinid(String joinid) {
		this.joinid = joinid;
	}

	public String getAgree() {
		return agree;
	}

	public void setAgree(String agree) {
		this.agree = agree;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getSendtime() {
		return sendtime;
	}

	public void setSendtime(String sendtime) {
		this.sendtime = sendtime;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
