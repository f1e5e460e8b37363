/*
 * A bean of one comment the user wrote, naming its story and its writer. Unlike StoryComment it
 * carries no replies and no display fields, so a parsed object is used as it is.
 */
package com.ixririo.publiccomponent.comment.entity;

/** A comment the user wrote, as CommentSV.svc/GetUserCommentList answers it. */
public class UserComment {
	private String StoryId;
	private String StoryName;
	private String CommentId;
	/**
	 * The raw time string as the server sends it; this class has no formatted form of it.
	 */
	private String CommentTime;
	private String CommentContent;
	private String UserId;
	private String UserName;
	/**
	 * The raw photo value, with no display copy like StoryComment's UserPhotoStr.
	 */
	private String UserPhoto;

	public String getStoryId() {
		return StoryId;
	}

	public void setStoryId(String StoryId) {
		this.StoryId = StoryId;
	}

	public String getStoryName() {
		return StoryName;
	}

	public void setStoryName(String StoryName) {
		this.StoryName = StoryName;
	}

	public String getCommentId() {
		return CommentId;
	}

	public void setCommentId(String CommentId) {
		this.CommentId = CommentId;
	}

	public String getCommentTime() {
		return CommentTime;
	}

	public void setCommentTime(String CommentTime) {
		this.CommentTime = CommentTime;
	}

	public String getCommentContent() {
		return CommentContent;
	}

	public void setCommentContent(String CommentContent) {
		this.CommentContent = CommentContent;
	}

	public String getUserId() {
		return UserId;
	}

	public void setUserId(String UserId) {
		this.UserId = UserId;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String UserName) {
		this.UserName = UserName;
	}

	public String getUserPhoto() {
		return UserPhoto;
	}

	public void setUserPhoto(String UserPhoto) {
		this.UserPhoto = UserPhoto;
	}
}
