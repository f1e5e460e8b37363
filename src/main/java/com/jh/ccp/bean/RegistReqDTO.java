/*
 * Request holding four account and code Strings plus a JoinOrgDeptDTO created with the object, so
 * getJoinOrgDto never returns null and callers fill that object in place. AppId and InvitationCode
 * have only setters here.
 */
package com.jh.ccp.bean;

import com.jh.ccp.org.model.JoinOrgDeptDTO;

/**
 * A registration with an invitation code: the invitee's account, the code, who invited and the org
 * to join.
 */
public class RegistReqDTO {
	private String AppId;
	private String InviteeAccount;
	private String InviterAccount;
	private String InvitationCode;
	private JoinOrgDeptDTO JoinOrgDto = new JoinOrgDeptDTO();

	public void setAppId(String appId) {
		AppId = appId;
	}

	public String getInviteeAccount() {
		return InviteeAccount;
	}

	public void setInviteeAccount(String inviteeAccount) {
		InviteeAccount = inviteeAccount;
	}

	public String getInviterAccount() {
		return InviterAccount;
	}

	public void setInvitationCode(String invitationCode) {
		InvitationCode = invitationCode;
	}

	public JoinOrgDeptDTO getJoinOrgDto() {
		return JoinOrgDto;
	}
}
