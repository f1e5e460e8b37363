/*
 * Holds the one shared registry of advertise message handlers; adding and removing are
 * synchronized.
 */
package com.jh.market.callback;

import com.jh.contact.service.AdvertiseMessageHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands each red-packet message to the screens that show them.
 */
public class MessageManager {
	private static final MessageManager instance = new MessageManager();
	private final List<AdvertiseMessageHandler> handlers = new ArrayList<AdvertiseMessageHandler>();

	public static MessageManager getInstance() {
		return instance;
	}

	public synchronized void addHandler(AdvertiseMessageHandler handler) {
		// A handler that is already present is not added again, so a single removeHandler call
		// takes it out completely.
		if (!handlers.contains(handler)) {
			handlers.add(handler);
		}
	}

	public synchronized void removeHandler(AdvertiseMessageHandler handler) {
		handlers.remove(handler);
	}
}
