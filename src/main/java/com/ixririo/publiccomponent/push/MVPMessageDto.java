/*
 * Read-only fields filled from the pushed message. Anything the message lacks reads as null or 0,
 * so a missing MessageType reads as 0 rather than 2.
 */
package com.ixririo.publiccomponent.push;

/**
 * A story message pushed by the message center: a new story (its Id) or, with MessageType 2, the
 * gold rewarded for an uploaded story.
 */
public class MVPMessageDto {
	private String Id;
	private String AppId;
	private int MessageType;
	private String StoryName;
	private int Gold;
	private String PushTime;

	public String getId() {
		return Id;
	}

	public String getAppId() {
		return AppId;
	}

	public int getMessageType() {
		return MessageType;
	}

	public String getStoryName() {
		return StoryName;
	}

	public int getGold() {
		return Gold;
	}

	public String getPushTime() {
		return PushTime;
	}
}
