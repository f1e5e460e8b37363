/*
 * Immutable record of one file: the constructor sets time, path and size once, and after that only
 * the getters read them back.
 */
package com.jh.ccp.bean;

/**
 * A cached file listed for clearing: when it was written, where it is and its size.
 */
public class ClearItemInfo {
	private long time;
	private String path;
	private long size;

	public ClearItemInfo(long time, String path, long size) {
		this.time = time;
		this.path = path;
		this.size = size;
	}

	public long getTime() {
		return time;
	}

	public String getPath() {
		return path;
	}

	public long getSize() {
		return size;
	}
}
