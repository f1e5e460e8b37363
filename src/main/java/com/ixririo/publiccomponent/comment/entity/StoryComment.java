/*
 * A bean of one story comment: the server's fields, its first replies in ReplyList, and three
 * transient display fields. Field-based serializers such as Gson skip the display fields in both
 * directions, so after every parse they are null until set.
 */
package com.ixririo.publiccomponent.comment.entity;

import java.util.List;

/** A comment on a story, as CommentSV.svc/GetStoryCommentList answers it, with its first replies; the texts made for showing it are not sent. */
public class StoryComment {
	private String StoryId;
	private String StoryName;
	private String CommentId;
	private String CommentTime;
	private String CommentContent;
	private String GeographicInformation;
	private String Location;
	private String UserId;
	private String UserName;
	private String UserPhoto;
	/**
	 * Kept apart from ReplyList, so the two need not match; 0 when the answer lacks it.
	 */
	private int ReplyCount;
	/**
	 * Null, not empty, when the answer has no list; the getter hands out the stored list itself.
	 */
	private List<CommentReply> ReplyList;
	/**
	 * The display form of CommentTime; null after every parse until set.
	 */
	private transient String CommentTimeStr;
	/**
	 * A CharSequence so it can carry styled spans; null after parsing until set.
	 */
	private transient CharSequence CommentContentStr;
	/**
	 * The form of UserPhoto used for the head picture; null after parsing until set.
	 */
	private transient String UserPhotoStr;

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

	public String getGeographicInformation() {
		return GeographicInformation;
	}

	public void setGeographicInformation(String GeographicInformation) {
		this.GeographicInformation = GeographicInformation;
	}

	public String getLocation() {
		return Location;
	}

	public void setLocation(String Location) {
		this.Location = Location;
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

	public int getReplyCount() {
		return ReplyCount;
	}

	public void setReplyCount(int ReplyCount) {
		this.ReplyCount = ReplyCount;
	}

	public List<CommentReply> getReplyList() {
		return ReplyList;
	}

	public void setReplyList(List<CommentReply> ReplyList) {
		this.ReplyList = ReplyList;
	}

	public String getCommentTimeStr() {
		return CommentTimeStr;
	}

	public void setCommentTimeStr(String CommentTimeStr) {
		this.CommentTimeStr = CommentTimeStr;
	}

	public CharSequence getCommentContentStr() {
		return CommentContentStr;
	}

	public void setCommentContentStr(CharSequence CommentContentStr) {
		this.CommentContentStr = CommentContentStr;
	}

	public String getUserPhotoStr() {
		return UserPhotoStr;
	}

	public void setUserPhotoStr(String UserPhotoStr) {
		this.UserPhotoStr = UserPhotoStr;
	}
}
