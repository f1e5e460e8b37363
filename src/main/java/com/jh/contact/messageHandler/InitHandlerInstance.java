/*
 * Keeps the two one-to-one callbacks in a process-wide singleton that the host fills through the
 * setters.
 */
package com.jh.contact.messageHandler;

import com.jh.publicContactinterface.callback.ContactCallBack;

/**
 * Where ContactMessageHandler hands the one-to-one packets: received messages to the contact
 * callback, answers to sent ones to the request callback of the open chat.
 */
public class InitHandlerInstance {
	private static final InitHandlerInstance instance = new InitHandlerInstance();
	/**
	 * Each setter replaces the previous callback. While one is null, ContactMessageHandler skips
	 * that kind of packet but still destroys it.
	 */
	private ContactCallBack contactCallback;
	private ContactReqHandler.ContactReqCallBack contactReqCallBack;

	public static InitHandlerInstance getInstance() {
		return instance;
	}

	public ContactCallBack getContactCallback() {
		return contactCallback;
	}

	public void setContactCallback(ContactCallBack contactCallback) {
		this.contactCallback = contactCallback;
	}

	public ContactReqHandler.ContactReqCallBack getContactReqCallBack() {
		return contactReqCallBack;
	}

	public void setContactReqCallBack(ContactReqHandler.ContactReqCallBack contactReqCallBack) {
		this.contactReqCallBack = contactReqCallBack;
	}
}
