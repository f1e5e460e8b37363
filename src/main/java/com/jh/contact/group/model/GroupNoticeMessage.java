/*
 * Holds one group notice as a plain bean. It records which group and people it concerns, its text
 * and time, its kind, the answer state for notices that ask for approval, and the users it names.
 * approveType takes one of the three constants declared at the top. messageType is a raw int whose
 * values are set elsewhere.
 */
package com.jh.contact.group.model;

import java.util.Date;
import java.util.List;

/**
 * A notice of a self-built group (created, joined, left, muted, changed) as the group socket sends it (JSON) and the group_message table keeps it. id is the group's id.
 */
public class GroupNoticeMessage {
	/** The notice needs no answer, or has not been answered yet. */
	public static final int approveType_default = 0;
	/**
	 * Values once answered: 1 for agree, 2 for refuse. Both differ from the default 0, so any
	 * non-zero approveType means the notice has an answer.
	 */
	public static final int approveType_agree = 1;
	public static final int approveType_refuse = 2;

	private String id;
	private String name;
	private String headUrl;
	private String content;
	/**
	 * The getter hands out this same mutable Date object, so changing a returned date changes the
	 * notice.
	 */
	private Date messageTime;
	private int messageType;
	private int approveType;
	private String ownerId;
	private String messageId;
	private String eventId;
	private boolean read;
	/**
	 * The users the notice names; null until set.
	 */
	private List<UData> uData;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getMessageTime() {
		return messageTime;
	}

	public void setMessageTime(Date messageTime) {
		this.messageTime = messageTime;
	}

	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public int getApproveType() {
		return approveType;
	}

	public void setApproveType(int approveType) {
		this.approveType = approveType;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getEventId() {
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public List<UData> getuData() {
		return uData;
	}

	public void setuData(List<UData> uData) {
		this.uData = uData;
	}
}
