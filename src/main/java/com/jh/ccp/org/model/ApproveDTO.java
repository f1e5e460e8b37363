/*
 * Plain data holder for an approval request: the applicant's account and id plus an administrator
 * name, each behind a getter and setter pair.
 */
package com.jh.ccp.org.model;

/**
 * 部门验证申请类
 */
public class ApproveDTO {

	private String fromaccount; // 域账号
	private String fromid; // 申请的用户id

	private String adminname; // 管理员名称

	public String getFromaccount() {
		return fromaccount;
	}

	public void setFromaccount(String fromaccount) {
		this.fromaccount = fromaccount;
	}

	public String getFromid() {
		return fromid;
	}

	public void setFromid(String fromid) {
		this.fromid = fromid;
	}

	public String getAdminname() {
		return adminname;
	}

	public void setAdminname(String adminname) {
		this.adminname = adminname;
	}
}
