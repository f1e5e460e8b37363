/*
 * A process-wide singleton holding a map from user id plus list key to the time that list was last
 * marked fetched. Each list has a needRefresh_ method that asks need and a refresh_ method that
 * calls done. The matching refresh_ call must follow a fetch, or need keeps answering true. The
 * map lives only in memory, so a new process starts with every list due.
 */
package com.ixririo.publiccomponent.util;

import java.util.HashMap;
import java.util.Map;

import com.jh.common.login.ILoginService;

/**
 * Remembers when each list was last fetched from the server in this run, for each user, so that a screen shows
 * its cached rows and fetches again only when the list was never fetched or is older than
 * {@link #REFRESH_INTERVAL}.
 */
public class CacheRefreshManager {
	/**
	 * Ten minutes in milliseconds: 600000.
	 */
	private static final long REFRESH_INTERVAL = 10 * 60 * 1000;
	private static CacheRefreshManager instance;
	private final Map<String, Long> refreshed = new HashMap<String, Long>();

	/**
	 * Lazy and synchronized, so concurrent first calls still create only one instance.
	 */
	public static synchronized CacheRefreshManager getInstance() {
		if (instance == null) {
			instance = new CacheRefreshManager();
		}
		return instance;
	}

	/**
	 * need and done are synchronized on the instance so that calls from several threads do not use
	 * the HashMap at the same time.
	 */
	private synchronized boolean need(String key) {
		// The key is the last user id followed by the list key, so for user u1 the category list
		// is stored as "u1Category", and after a user switch every list is due again.
		Long time = refreshed.get(ILoginService.getIntance().getLastUserId() + key);
		// Due only when strictly older than the interval: an age of exactly 600000 ms is still
		// fresh, and 600001 is due.
		return time == null || System.currentTimeMillis() - time > REFRESH_INTERVAL;
	}

	private synchronized void done(String key) {
		refreshed.put(ILoginService.getIntance().getLastUserId() + key, System.currentTimeMillis());
	}

	public boolean needRefresh_Category() {
		return need("Category");
	}

	public void refresh_Category() {
		done("Category");
	}

	public boolean needRefresh_secondCategory(String categoryId) {
		return need("SecondCategory" + categoryId);
	}

	public void refresh_SecondCategory(String categoryId) {
		done("SecondCategory" + categoryId);
	}

	/** The parent category does not take part in the key: one category's stories are one list. */
	public boolean needRefresh_CategoryStorys(String parentCategoryId, String categoryId) {
		return need("CategoryStorys" + categoryId);
	}

	public void refresh_CategoryStorys(String parentCategoryId, String categoryId) {
		done("CategoryStorys" + categoryId);
	}

	public boolean needRefresh_NewestStorys() {
		return need("NewestStorys");
	}

	public void refresh_NewestStorys() {
		done("NewestStorys");
	}

	public boolean needRefresh_My() {
		return need("My");
	}

	public void refresh_My() {
		done("My");
	}

	public boolean needRefresh_MyCollectStorys() {
		return need("MyCollectStorys");
	}

	public void refresh_MyCollectStorys() {
		done("MyCollectStorys");
	}

	public boolean needRefresh_MyCustomStorys(String storyListId) {
		return need("MyCustomStorys" + storyListId);
	}

	public void refresh_MyCustomStorys(String storyListId) {
		done("MyCustomStorys" + storyListId);
	}

	public boolean needRefresh_MyRecentPlayStorys() {
		return need("MyRecentPlayStorys");
	}

	public void refresh_MyRecentPlayStorys() {
		done("MyRecentPlayStorys");
	}

	/**
	 * The names differ from refresh_PublishStorys, but both use the key "MyPublishStorys", so they
	 * work as a pair.
	 */
	public boolean needRefresh__MyPublishStorys() {
		return need("MyPublishStorys");
	}

	public void refresh_PublishStorys() {
		done("MyPublishStorys");
	}

	public boolean needRefresh_MyPayMedia() {
		return need("MyPayMedia");
	}

	public void refresh_MyPayMedia() {
		done("MyPayMedia");
	}

	public boolean needRefresh_MyPaySpecial() {
		return need("MyPaySpecial");
	}

	public void refresh_MyPaySpecial() {
		done("MyPaySpecial");
	}

	public boolean needRefresh_MyPaySpecialStorys(String storyListId) {
		return need("MyPaySpecialStorys" + storyListId);
	}

	public void refresh_MyPaySpecialStorys(String storyListId) {
		done("MyPaySpecialStorys" + storyListId);
	}
}
