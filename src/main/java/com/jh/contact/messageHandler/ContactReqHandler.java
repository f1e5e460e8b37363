/*
 * Only names the callback type for answers to sent one-to-one messages; InitHandlerInstance holds
 * the instance.
 */
package com.jh.contact.messageHandler;

/**
 * The server's answers to the one-to-one messages this user sent.
 */
public class ContactReqHandler {

	/**
	 * Takes an answer packet (its msgid, ret "1" for delivered, and sendtime).
	 */
	public interface ContactReqCallBack {
		void call(long packId);
	}
}
