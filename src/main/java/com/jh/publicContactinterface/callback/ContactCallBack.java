/*
 * Carries a chat packet's id and its raw msg text from the socket layer to the contact component.
 */
package com.jh.publicContactinterface.callback;

/**
 * Takes a one-to-one chat packet that the message socket received (its handle, and its msg text).
 */
public interface ContactCallBack {
	void call(long packId, String msg);
}
