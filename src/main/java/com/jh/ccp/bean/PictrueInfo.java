/*
 * Serializable pair of a path and a url; path has no setter, so it stays null unless filled from
 * outside the class.
 */
package com.jh.ccp.bean;

import java.io.Serializable;

/**
 * A picture of a notice: its local path and its url once uploaded.
 */
public class PictrueInfo implements Serializable {
	private String path;
	private String url;

	public String getPath() {
		return path;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
