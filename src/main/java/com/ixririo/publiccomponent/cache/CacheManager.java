/*
 * Keeps cached requests in order under the instance lock. Because CacheItem keeps Object.equals,
 * delete removes only that same object.
 */
package com.ixririo.publiccomponent.cache;

import java.util.ArrayList;
import java.util.List;

/** The requests waiting to be sent again; one that the server took is deleted. */
public class CacheManager {
	private final List<CacheItem> mItems = new ArrayList<CacheItem>();

	public synchronized void add(CacheItem item) {
		mItems.add(item);
	}

	public synchronized void delete(CacheItem item) {
		mItems.remove(item);
	}
}
