/*
 * Observer registered through addObserver to hear of message changes.
 */
package com.jh.chatPlatformInterface.interfaces;

/**
 * Told when the chat messages have changed.
 */
public interface IUpdateMessageObserver {
	void update();
}
