/*
 * Serializable bean of three strings that can be put into an intent as one extra. The fixed
 * serialVersionUID keeps that serialized form stable.
 */
package com.jh.contact.domain;

import java.io.Serializable;

/**
 * A message that a screen hands to the chat to send first: a picture, a link and a text.
 */
public class InitializedData implements Serializable {
	private static final long serialVersionUID = 1L;

	private String imgUrl;
	private String linkUrl;
	private String textContent;

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public String getTextContent() {
		return textContent;
	}
}
