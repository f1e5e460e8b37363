/*
 * Keeps two maps in memory only, keyed by column id: the count of news not shown yet, and the
 * paper the column belongs to. addState sets a count and posts a RedPointEvent on the default
 * EventControler. The remove methods clear counts without posting anything.
 */
package com.jh.commercia.db;

import com.jh.eventControler.EventControler;
import com.jh.templateinterface.event.RedPointEvent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Counts, per column, the news that the server has and the column does not show yet (the red
 * points of the column bar), and tells the news home when a count changes.
 */
public class RedPointManagement {
	private static RedPointManagement instance = new RedPointManagement();
	private final Map<String, Integer> noRead = new HashMap<String, Integer>();
	private final Map<String, String> paperOfPart = new HashMap<String, String>();

	public static RedPointManagement getInstance() {
		return instance;
	}

	public synchronized void addState(String paperId, String partId, int count) {
		// The new count replaces any earlier one for the column rather than adding to it.
		noRead.put(partId, count);
		paperOfPart.put(partId, paperId);
		RedPointEvent event = new RedPointEvent(partId, 0);
		event.setId(partId);
		event.setNoReadCount(count);
		event.setRedpoint(true);
		EventControler.getDefault().post(event);
	}

	public synchronized int getNoReadByLevelTwo(String partId) {
		Integer count = noRead.get(partId);
		// A column never counted, or already removed, reads as 0.
		return count == null ? 0 : count;
	}

	public synchronized void removeState(String partId) {
		noRead.remove(partId);
		paperOfPart.remove(partId);
	}

	/**
	 * Clears the counts of every column of the paper.
	 */
	public synchronized void removeStateByOne(String paperId) {
		// Entries are dropped through the iterator, because removing them from the map inside the
		// loop would throw ConcurrentModificationException.
		Iterator<Map.Entry<String, String>> it = paperOfPart.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> e = it.next();
			if (e.getValue().equals(paperId)) {
				noRead.remove(e.getKey());
				it.remove();
			}
		}
	}
}
