/*
 * Keeps one process-wide list of notice listeners that screens join and leave, each held at most
 * once. The CopyOnWriteArrayList lets a caller iterate getObservers while listeners are added or
 * removed without a ConcurrentModificationException. getObservers hands out that live list itself,
 * not a copy.
 */
package com.jh.contact.group.message;

import com.jh.contact.group.callback.IGroupNoticeNotify;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The screens told of each new group notice.
 */
public class GroupMessageObserver {
	private static final GroupMessageObserver instance = new GroupMessageObserver();
	private final List<IGroupNoticeNotify> observers = new CopyOnWriteArrayList<IGroupNoticeNotify>();

	public static GroupMessageObserver getInstance() {
		return instance;
	}

	public void addObserver(IGroupNoticeNotify observer) {
		if (!observers.contains(observer)) {
			observers.add(observer);
		}
	}

	public void removeObserver(IGroupNoticeNotify observer) {
		observers.remove(observer);
	}

	public List<IGroupNoticeNotify> getObservers() {
		return observers;
	}
}
