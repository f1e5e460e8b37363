/*
 * A foreground colour span that also carries the keyword it marks, fixed at creation, and a
 * contact that can be attached afterwards.
 */
package com.jh.contact.domain;

import android.text.style.ForegroundColorSpan;

/**
 * The colour of an @mention in a message, with the mentioned user.
 */
public class CompereColorSpan extends ForegroundColorSpan {
	private final String keyWords;
	/**
	 * null until setCompereDto is called.
	 */
	private ContactDTO compereDto;

	public CompereColorSpan(int color, String keyWords) {
		super(color);
		this.keyWords = keyWords;
	}

	public String keyWords() {
		return keyWords;
	}

	public ContactDTO getCompereDto() {
		return compereDto;
	}

	public void setCompereDto(ContactDTO compereDto) {
		this.compereDto = compereDto;
	}
}
