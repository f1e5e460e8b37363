package com.ixririo.publiccomponent.comment.entity;

/** A comment as the comment list shows it. */
public class Comment {
	private String CommentContent;
	private String CommentTime;
	private String UserName;
	private String UserPhoto;

	public String getCommentContent() {
		return CommentContent;
	}

	public void setCommentContent(String CommentContent) {
		this.CommentContent = CommentContent;
	}

	public String getCommentTime() {
		return CommentTime;
	}

	public void setCommentTime(String CommentTime) {
		this.CommentTime = CommentTime;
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
