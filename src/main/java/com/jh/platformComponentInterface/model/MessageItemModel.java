/*
 * Holds one pushed message as an immutable value. Every field is set in the constructor and there
 * are no setters.
 */
package com.jh.platformComponentInterface.model;

import java.util.Date;

/**
 * A message the platform pushes: its title, content (type 0) or description (type 1), and time.
 */
public class MessageItemModel {
	private String title;
	private String content;
	private String description;
	/**
	 * Per the class comment, 0 means the text is in content and 1 means it is in description.
	 */
	private int msgType;
	/**
	 * The Date is stored and returned as the same object, so a caller that changes it changes this
	 * model too.
	 */
	private Date sendtime;

	public MessageItemModel(String title, String content, String description, int msgType, Date sendtime) {
		this.title = title;
		this.content = content;
		this.description = description;
		this.msgType = msgType;
		this.sendtime = sendtime;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getDescription() {
		return description;
	}

	public int getMsgType() {
		return msgType;
	}

	public Date getSendtime() {
		return sendtime;
	}
}
