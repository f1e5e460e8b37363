/*
 * Receives a change to one conversation's unread count, identified by owner and chat ids, or a
 * request to switch tabs.
 */
package com.jh.platformComponentInterface.Interface;

/**
 * Told when a conversation's unread count changes, or a tab is to be shown.
 */
public interface ISummaryUpdate {
	void update(String ownerId, String chatId, int count);

	void selectView(int position);
}
