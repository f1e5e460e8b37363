/*
 * Holds one process-wide list of message observers. addObserver is synchronized and skips an
 * observer that contains() already finds, so registering the same one twice does not add it twice.
 */
package com.jh.ccp.dao;

import com.jh.chatPlatformInterface.interfaces.IUpdateMessageObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * The observers told when chat messages change.
 */
public class UpdateMessageObserverList {
	private static final UpdateMessageObserverList manager = new UpdateMessageObserverList();
	private final List<IUpdateMessageObserver> observers = new ArrayList<IUpdateMessageObserver>();

	public static UpdateMessageObserverList getManager() {
		return manager;
	}

	public synchronized void addObserver(IUpdateMessageObserver observer) {
		if (!observers.contains(observer)) {
			observers.add(observer);
		}
	}
}
