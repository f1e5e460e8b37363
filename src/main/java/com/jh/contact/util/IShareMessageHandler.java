/*
 * An implementation receives each such packet by its packet id alone.
 */
package com.jh.contact.util;

/**
 * Handles a SHARE_MSG packet that reaches the contact component's socket.
 */
public interface IShareMessageHandler {
	void handleShareMessage(long packId);
}
