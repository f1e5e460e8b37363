/*
 * A flat bean for one comment-list row. A comment row fills the Comment fields, and a reply row
 * also fills the Reply fields. Each raw server value has a matching Str field holding the text
 * that is shown. The CharSequence Str fields are transient, so field-based serializers such as
 * Gson leave them out by default, and they are null on a copy parsed back.
 */
package com.ixririo.publiccomponent.comment.entity;

/** One row of the comment list: a comment (InfoType 0), one of its replies (1) or the count of more replies (2). */
public class CommentShwoDTO {
	/**
	 * 0 is a comment row, 1 a reply and 2 the more-replies row; CommentAdapter lays out 0 apart
	 * and treats every other value as a child row.
	 */
	private int InfoType;
	private String CommentId;
	private String CommentContent;
	/**
	 * Display text that can carry spans a plain String cannot; it is never filled from parsed
	 * JSON.
	 */
	private transient CharSequence CommentContentStr;
	private String CommentTime;
	/**
	 * The time text CommentAdapter shows; CommentTime keeps the raw server value and is not shown.
	 */
	private String CommentTimeStr;
	private String CommentUserId;
	private String CommentUserName;
	private String UserPhoto;
	/**
	 * The value CommentAdapter passes to PhotoManager for the head picture; UserPhoto keeps the
	 * raw one.
	 */
	private String UserPhotoStr;
	private String ReplyId;
	/**
	 * CommentAdapter shows the reply divider only when this is 1; rows that never set it read 0.
	 */
	private int ReplyIndex;
	private String ReplyTime;
	private String ReplyTimeStr;
	private String ReplyContent;
	private transient CharSequence ReplyContentStr;
	private String ReplyUserId;
	private String ReplyUserName;

	public int getInfoType() {
		return InfoType;
	}

	public void setInfoType(int InfoType) {
		this.InfoType = InfoType;
	}

	public String getCommentId() {
		return CommentId;
	}

	public void setCommentId(String CommentId) {
		this.CommentId = CommentId;
	}

	public String getCommentContent() {
		return CommentContent;
	}

	public void setCommentContent(String CommentContent) {
		this.CommentContent = CommentContent;
	}

	public CharSequence getCommentContentStr() {
		return CommentContentStr;
	}

	public void setCommentContentStr(CharSequence CommentContentStr) {
		this.CommentContentStr = CommentContentStr;
	}

	public String getCommentTime() {
		return CommentTime;
	}

	public void setCommentTime(String CommentTime) {
		this.CommentTime = CommentTime;
	}

	public String getCommentTimeStr() {
		return CommentTimeStr;
	}

	public void setCommentTimeStr(String CommentTimeStr) {
		this.CommentTimeStr = CommentTimeStr;
	}

	public String getCommentUserId() {
		return CommentUserId;
	}

	public void setCommentUserId(String CommentUserId) {
		this.CommentUserId = CommentUserId;
	}

	public String getCommentUserName() {
		return CommentUserName;
	}

	public void setCommentUserName(String CommentUserName) {
		this.CommentUserName = CommentUserName;
	}

	public String getUserPhoto() {
		return UserPhoto;
	}

	public void setUserPhoto(String UserPhoto) {
		this.UserPhoto = UserPhoto;
	}

	public String getUserPhotoStr() {
		return UserPhotoStr;
	}

	public void setUserPhotoStr(String UserPhotoStr) {
		this.UserPhotoStr = UserPhotoStr;
	}

	public String getReplyId() {
		return ReplyId;
	}

	public void setReplyId(String ReplyId) {
		this.ReplyId = ReplyId;
	}

	public int getReplyIndex() {
		return ReplyIndex;
	}

	public void setReplyIndex(int ReplyIndex) {
		this.ReplyIndex = ReplyIndex;
	}

	public String getReplyTime() {
		return ReplyTime;
	}

	public void setReplyTime(String ReplyTime) {
		this.ReplyTime = ReplyTime;
	}

	public String getReplyTimeStr() {
		return ReplyTimeStr;
	}

	public void setReplyTimeStr(String ReplyTimeStr) {
		this.ReplyTimeStr = ReplyTimeStr;
	}

	public String getReplyContent() {
		return ReplyContent;
	}

	public void setReplyContent(String ReplyContent) {
		this.ReplyContent = ReplyContent;
	}

	public CharSequence getReplyContentStr() {
		return ReplyContentStr;
	}

	public void setReplyContentStr(CharSequence ReplyContentStr) {
		this.ReplyContentStr = ReplyContentStr;
	}

	public String getReplyUserId() {
		return ReplyUserId;
	}

	public void setReplyUserId(String ReplyUserId) {
		this.ReplyUserId = ReplyUserId;
	}

	public String getReplyUserName() {
		return ReplyUserName;
	}

	public void setReplyUserName(String ReplyUserName) {
		this.ReplyUserName = ReplyUserName;
	}
}
