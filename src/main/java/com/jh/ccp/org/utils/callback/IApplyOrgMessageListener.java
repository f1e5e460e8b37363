/*
 * Reports a sent application message's id and text, or failure without details.
 */
package com.jh.ccp.org.utils.callback;

public interface IApplyOrgMessageListener {

	public void sendSuccess(String msgId, String msg);

	public void sendFail();

}
