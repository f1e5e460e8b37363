/*
 * Callback the chat platform uses to have the home page rebuilt.
 */
package com.jh.chatPlatformInterface.interfaces;

/**
 * Told when the chat home page must be built again (the org user has changed).
 */
public interface INotifyHomepager {
	void initHomepager();
}
