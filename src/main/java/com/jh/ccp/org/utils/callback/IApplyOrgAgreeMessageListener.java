/*
 * Reports a sent agree message's id and text, or a failure message.
 */
package com.jh.ccp.org.utils.callback;

public interface IApplyOrgAgreeMessageListener {

	public void sendSuccess(String msgId, String msg);

	public void sendFail(String msg);

}
