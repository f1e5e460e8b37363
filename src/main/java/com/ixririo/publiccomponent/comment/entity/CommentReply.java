/*
 * A plain data holder for one reply to a comment. It is filled through its setters, or by GsonUtil
 * when GetCommentReplyListAPI parses a ReplyList, and no method checks or transforms a value.
 */
package com.ixririo.publiccomponent.comment.entity;

public class CommentReply {

    /**
     * Fields start with a capital letter, so each setter can assign by bare name without this,
     * because its parameter differs only in case.
     */
    private String  StoryId;
    private String  StoryName;
    private String  CommentId;
    private String  ReplyId;
    private String  ReplyTime;
    private String  ReplyTimeStr;
    private String  ReplyContent;
    /**
     * It is typed CharSequence rather than String, so it can hold styled text alongside the plain
     * ReplyContent.
     */
    private CharSequence ReplyContentStr ;
    private String  GeographicInformation;
    private String  Location;
    private String  UserId;
    private String  UserName;
    private String  UserPhoto;
    /**
     * Starts false and changes only through setRefreshing; it is the one field with an explicit
     * initial value.
     */
    private boolean isRefreshing = false;
    /**
     * Defaults to 0 until it is set.
     */
    private int remainReplyCount ;
    
    /**
     * Leaves every String and CharSequence field null, isRefreshing false and remainReplyCount 0.
     */
    public CommentReply() {
    }

    public String getStoryId() {
        return StoryId;
    }

    public void setStoryId(String storyId) {
        StoryId = storyId;
    }

    public String getStoryName() {
        return StoryName;
    }

    public void setStoryName(String storyName) {
        StoryName = storyName;
    }

    public String getCommentId() {
        return CommentId;
    }

    public void setCommentId(String commentId) {
        CommentId = commentId;
    }

    public String getReplyId() {
        return ReplyId;
    }

    public void setReplyId(String replyId) {
        ReplyId = replyId;
    }

    public String getReplyTime() {
        return ReplyTime;
    }

    public void setReplyTime(String replyTime) {
        ReplyTime = replyTime;
    }

    public String getReplyContent() {
        return ReplyContent;
    }

    public void setReplyContent(String replyContent) {
        ReplyContent = replyContent;
    }

    public String getGeographicInformation() {
        return GeographicInformation;
    }

    public void setGeographicInformation(String geographicInformation) {
        GeographicInformation = geographicInformation;
    }

    public String getLocation() {
        return Location;
    }

    public void setLocation(String location) {
        Location = location;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getUserPhoto() {
        return UserPhoto;
    }

    public void setUserPhoto(String userPhoto) {
        UserPhoto = userPhoto;
    }

    /**
     * The accessor pair is named isRefreshing and setRefreshing, so bean-style tools see a
     * property called refreshing.
     */
    public boolean isRefreshing() {
        return isRefreshing;
    }

    public void setRefreshing(boolean isRefreshing) {
        this.isRefreshing = isRefreshing;
    }

    public int getRemainReplyCount() {
        return remainReplyCount;
    }

    public void setRemainReplyCount(int remainReplyCount) {
        this.remainReplyCount = remainReplyCount;
    }

	public String getReplyTimeStr() {
		return ReplyTimeStr;
	}

	public void setReplyTimeStr(String replyTimeStr) {
		ReplyTimeStr = replyTimeStr;
	}

	public CharSequence getReplyContentStr() {
		return ReplyContentStr;
	}

	/**
	 * Stores the caller's CharSequence as given, so a mutable value that is changed later shows up
	 * here too.
	 */
	public void setReplyContentStr(CharSequence replyContentStr) {
		ReplyContentStr = replyContentStr;
	}
}
