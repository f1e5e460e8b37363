/*
 * Implemented by receivers to which SocketApi dispatches decoded pushes and raw packet handles.
 */
package com.jh.common.messagecenter;

/**
 * Handles what the message socket receives: pushed messages, and each packet by its handle.
 */
public interface IMessageHandler {
	void handleMessage(MessagePacket message);

	void handleMessage(long packId);
}
