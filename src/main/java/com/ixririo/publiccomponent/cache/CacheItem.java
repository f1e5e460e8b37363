/*
 * An immutable pair of a request path and its body, both fixed in the constructor; either may be
 * null.
 */
package com.ixririo.publiccomponent.cache;

/** A request kept to be sent again later: its path on the story services and its body. */
public class CacheItem {
	private final String mUrl;
	private final String mParam;

	public CacheItem(String url, String param) {
		mUrl = url;
		mParam = param;
	}

	public String getUrl() {
		return mUrl;
	}

	public String getParam() {
		return mParam;
	}
}
