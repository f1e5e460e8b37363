/*
 * Holds the share's app, story, link, description and way. Link and Way have setters only, and Way
 * reads 0 when never set.
 */
package com.ixririo.publiccomponent.comment.entity;

/** A share of a story, as UserSV.svc/ShareStory counts it. */
public class ShareInfoDTO {
	private String AppId;
	private String StoryId;
	private String Link;
	private String Description;
	private int Way;

	public String getAppId() {
		return AppId;
	}

	public void setAppId(String AppId) {
		this.AppId = AppId;
	}

	public String getStoryId() {
		return StoryId;
	}

	public void setStoryId(String StoryId) {
		this.StoryId = StoryId;
	}

	public void setLink(String Link) {
		this.Link = Link;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String Description) {
		this.Description = Description;
	}

	public void setWay(int Way) {
		this.Way = Way;
	}
}
