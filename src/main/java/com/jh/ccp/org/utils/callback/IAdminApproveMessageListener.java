/*
 * Callback telling the listener an administrator agreed to or refused an application.
 */
package com.jh.ccp.org.utils.callback;

public interface IAdminApproveMessageListener {
	
	public void agreeApply(String msgId, String msg, String toId);
	
	public void refuseApply(String msgId, String msg, String toId);

}
