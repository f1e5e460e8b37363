/*
 * One application as the administrator's list shows it: who applied to which org, with the reason
 * and time, whether it was read, and how it was decided. Plain fields with getters and setters. It
 * is Serializable, and so is its JoinOrgDeptRep, which serializing the whole object needs.
 */
package com.jh.ccp.org.model;

import java.io.Serializable;

/**
 * An application listed to the administrator (table apply_message).
 */
public class ApplyOrgList implements Serializable {
	private String orgid;
	private String fromid;
	private String msgid;
	private String ownerid;
	private String name;
	private String account;
	private String url;
	private String reason;
	/**
	 * The time is kept as text and never parsed here.
	 */
	private String time;
	/**
	 * An int flag, not a boolean.
	 */
	private int isread;
	private int approveType;
	private String adminName;
	/**
	 * A plain flag of this object, kept apart from isread.
	 */
	private boolean click;
	/**
	 * Holds the answer of joining a department for this application; null until it is set.
	 */
	private JoinOrgDeptRep res;

	public String getOrgid() {
		return orgid;
	}

	public void setOrgid(String orgid) {
		this.orgid = orgid;
	}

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

	public String getOwnerid() {
		return ownerid;
	}

	public void setOwnerid(String ownerid) {
		this.ownerid = ownerid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getIsread() {
		return isread;
	}

	public void setIsread(int isread) {
		this.isread = isread;
	}

	public int getApproveType() {
		return approveType;
	}

	public void setApproveType(int approveType) {
		this.approveType = approveType;
	}

	public String getAdminName() {
		return adminName;
	}

	public void setAdminName(String adminName) {
		this.adminName = adminName;
	}

	public boolean isClick() {
		return click;
	}

	public void setClick(boolean click) {
		this.click = click;
	}

	public JoinOrgDeptRep getRes() {
		return res;
	}

	public void setRes(JoinOrgDeptRep res) {
		this.res = res;
	}
}
