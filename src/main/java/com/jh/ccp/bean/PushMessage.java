/*
 * Two-field holder of message text and an int file type, both read and written through plain
 * accessors.
 */
package com.jh.ccp.bean;

/**
 * A pushed chat message body.
 */
public class PushMessage {
	private String content;
	private int filetype;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getFiletype() {
		return filetype;
	}

	public void setFiletype(int filetype) {
		this.filetype = filetype;
	}
}
