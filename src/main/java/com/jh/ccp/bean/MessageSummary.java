/*
 * Conversation row that stores its flags as ints (istop, isRead) behind boolean views and uses
 * chatid alone for equality and hashing. The NewlyContactsDto constructor maps a contact onto the
 * same fields. compareTo orders rows by the pin flag and then by topDate, so sorting a list yields
 * them in display order.
 */
package com.jh.ccp.bean;

import com.jh.contact.domain.NewlyContactsDto;

import java.io.Serializable;
import java.util.Date;

/**
 * The summary of one conversation (table message_summary): one a chat, pinned rows first, then
 * the newest.
 */
public class MessageSummary implements Serializable, Comparable<MessageSummary> {
	private String ownerid;
	private String chatid;
	private String fromid;
	private Date topDate;
	private Date messageDate;
	private String content;
	private int filetype;
	private int chattype;
	/**
	 * 1 means pinned: isTop and setIstop(boolean) read and write it as 0 or 1, while setIstop(int)
	 * stores any value.
	 */
	private int istop;
	private int state;
	/**
	 * Raw unread marker: setRead writes 0 or 1 but setIsRead stores any int, so a value such as 3
	 * also makes isRead return false.
	 */
	private int isRead;
	private String sceneType;
	private String chatTitle;
	private int count;
	/** Shown only: the chat's picture (or a group's members), the sender's "name:" and an unheard voice. */
	private String header;
	private String fromName;
	private boolean readAudio;

	public MessageSummary() {
	}

	/**
	 * The row of a contact-component conversation (the customer-service assistant's last one).
	 */
	public MessageSummary(NewlyContactsDto contact) {
		// chatid is not set here and stays null, so this row equals only itself and hashes to 0.
		ownerid = contact.getLoginUserId();
		fromid = contact.getOthersideuserid();
		chatTitle = contact.getName();
		header = contact.getHeadsculpture();
		content = contact.getMsgContent();
		messageDate = contact.getDate();
		// Both dates take the contact's date, so compareTo orders this row by the same time shown
		// as its message date.
		topDate = contact.getDate();
		istop = contact.isTop() ? 1 : 0;
		sceneType = contact.getSceneType();
		// Goes through setRead, so the contact's boolean is stored as 0 or 1.
		setRead(contact.isRead());
	}

	public String getOwnerid() {
		return ownerid;
	}

	public void setOwnerid(String ownerid) {
		this.ownerid = ownerid;
	}

	public String getChatid() {
		return chatid;
	}

	public void setChatid(String chatid) {
		this.chatid = chatid;
	}

	public String getFromid() {
		return fromid;
	}

	public void setFromid(String fromid) {
		this.fromid = fromid;
	}

	public Date getTopDate() {
		return topDate;
	}

	public void setTopDate(Date topDate) {
		this.topDate = topDate;
	}

	public Date getMessageDate() {
		return messageDate;
	}

	public void setMessageDate(Date messageDate) {
		this.messageDate = messageDate;
	}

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

	public int getChattype() {
		return chattype;
	}

	public void setChattype(int chattype) {
		this.chattype = chattype;
	}

	public int getIstop() {
		return istop;
	}

	public void setIstop(int istop) {
		this.istop = istop;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public String getSceneType() {
		return sceneType;
	}

	public void setSceneType(String sceneType) {
		this.sceneType = sceneType;
	}

	public String getChatTitle() {
		return chatTitle;
	}

	public void setChatTitle(String chatTitle) {
		this.chatTitle = chatTitle;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public boolean isTop() {
		return istop == 1;
	}

	public void setIstop(boolean top) {
		istop = top ? 1 : 0;
	}

	/** Whether nothing in the chat is unread (isRead above 0 marks something unread). */
	public boolean isRead() {
		return isRead <= 0;
	}

	public void setRead(boolean read) {
		isRead = read ? 0 : 1;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getFromName() {
		return fromName;
	}

	public void setFromName(String fromName) {
		this.fromName = fromName;
	}

	public boolean isReadAudio() {
		return readAudio;
	}

	public void setReadAudio(boolean readAudio) {
		this.readAudio = readAudio;
	}

	/** One row a chat. */
	@Override
	public boolean equals(Object o) {
		// With a null chatid a row matches only the same object; otherwise two rows with the same
		// chatid are equal whatever their other fields hold.
		return o == this || (o instanceof MessageSummary && chatid != null && chatid.equals(((MessageSummary) o).chatid));
	}

	@Override
	public int hashCode() {
		return chatid == null ? 0 : chatid.hashCode();
	}

	@Override
	public int compareTo(MessageSummary other) {
		if (istop != other.istop) {
			// A higher istop sorts first: 1 against 0 returns -1, which puts the pinned row ahead.
			return istop > other.istop ? -1 : 1;
		}
		// A missing topDate counts as 0, so undated rows fall after dated rows with the same pin
		// state.
		long mine = topDate == null ? 0 : topDate.getTime();
		long theirs = other.topDate == null ? 0 : other.topDate.getTime();
		// Newer first: a topDate of 2000 ms against 1000 ms gives -1, and equal times give 0.
		return mine > theirs ? -1 : (mine == theirs ? 0 : 1);
	}
}
