/*
 * Carries one mark on a story to the server. The two-argument constructor also fills AppId from
 * AppSystem. The empty constructor leaves every field unset, with Type at 0, which is a like.
 */
package com.ixririo.publiccomponent.entity;

import com.jh.common.app.application.AppSystem;

/** A mark the user puts on a story (UserSV.svc/ReviewStory): 0 like, 1 report, 3 collect, 4 uncollect, 5 download. */
public class StoryReviewDTO {
	private String StoryId;
	private int Type;
	private String AppId;

	public StoryReviewDTO() {
	}

	public StoryReviewDTO(String storyId, int type) {
		StoryId = storyId;
		Type = type;
		// AppId is read once, here, so a later change in AppSystem does not reach this object.
		AppId = AppSystem.getInstance().getAppId();
	}

	public String getStoryId() {
		return StoryId;
	}

	public void setStoryId(String StoryId) {
		this.StoryId = StoryId;
	}

	public int getType() {
		return Type;
	}

	public void setType(int Type) {
		this.Type = Type;
	}

	public String getAppId() {
		return AppId;
	}

	public void setAppId(String AppId) {
		this.AppId = AppId;
	}
}
