/*
 * Keeps a list of MessageObserver screens and passes each batch of messages to all of them in
 * turn. addObserver ignores an observer that is already listed.
 */
package com.jh.contact.service;

import com.jh.publicContactinterface.callback.MessageObserver;
import com.jh.publicContactinterface.model.MessageBody;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the one-to-one messages that were received and stored to the screens showing them.
 */
public class MessageControler {
	private static final MessageControler instance = new MessageControler();
	private final List<MessageObserver> observers = new ArrayList<MessageObserver>();

	public static MessageControler getInstance() {
		return instance;
	}

	public synchronized void addObserver(MessageObserver observer) {
		if (!observers.contains(observer)) {
			observers.add(observer);
		}
	}

	public synchronized void removeObserver(MessageObserver observer) {
		observers.remove(observer);
	}

	public void notifyObservers(List<MessageBody> messages) {
		List<MessageObserver> list;
		synchronized (this) {
			// The copy is taken under the lock and the callbacks run outside it, so an observer
			// can add or remove itself in onMessage without a ConcurrentModificationException, and
			// a slow observer does not block registration.
			list = new ArrayList<MessageObserver>(observers);
		}
		for (MessageObserver observer : list) {
			observer.onMessage(messages);
		}
	}
}
