package com.jh.market.callback;

import com.jh.publicContactinterface.callback.MessageObserver;
import com.jh.publicContactinterface.model.MessageBody;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the messages of the precision-marketing scene to the screens that list them.
 */
public class PrecisionMessageHandler {
	private static final PrecisionMessageHandler instance = new PrecisionMessageHandler();
	private final List<MessageObserver> observers = new ArrayList<MessageObserver>();

	public static PrecisionMessageHandler getInstance() {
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
			list = new ArrayList<MessageObserver>(observers);
		}
		for (MessageObserver observer : list) {
			observer.onMessage(messages);
		}
	}
}
