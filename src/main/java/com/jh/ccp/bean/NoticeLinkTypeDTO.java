/*
 * Serializable holder of five Strings describing a link: its url, a title, two text fields and a
 * picture url, with plain accessors and no checks or defaults.
 */
package com.jh.ccp.bean;

import java.io.Serializable;

/**
 * The link a notice carries.
 */
public class NoticeLinkTypeDTO implements Serializable {
	private String url;
	private String title;
	/**
	 * Separate from content, and nothing here keeps the two in step.
	 */
	private String webContent;
	private String content;
	private String firstPicUrl;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getWebContent() {
		return webContent;
	}

	public void setWebContent(String webContent) {
		this.webContent = webContent;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFirstPicUrl() {
		return firstPicUrl;
	}

	public void setFirstPicUrl(String firstPicUrl) {
		this.firstPicUrl = firstPicUrl;
	}
}
