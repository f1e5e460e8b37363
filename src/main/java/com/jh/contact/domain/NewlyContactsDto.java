/*
 * Serializable, cloneable, comparable bean for one row of the conversation list. It holds the
 * partner or square, the last message in several forms, read and pinned flags, an unread count and
 * display text. Sorting is delegated to SessionsComparator, while equals and hashCode define one
 * identity per conversation, so a collection of rows holds at most one row per square or per user
 * and scene.
 */
package com.jh.contact.domain;

import android.text.SpannableString;

import java.io.Serializable;
import java.util.Date;

/**
 * The last message of one conversation of the logged-in user, as the newlycontacts table keeps it: a row of the message list.
 */
public class NewlyContactsDto implements Serializable, Cloneable, Comparable<NewlyContactsDto> {
	private static final long serialVersionUID = 1L;

	private String loginUserId;
	private String othersideuserid;
	private String name;
	private String headsculpture;
	private String msgId;
	private String msgContent;
	private String img;
	private String url;
	private String sound;
	private int type;
	private int msgType;
	private String sceneType;
	private Date date;
	private boolean read;
	private boolean top;
	/**
	 * topTime is separate from date, and nothing here keeps it in step with top.
	 */
	private Date topTime;
	private int notReadCount;
	private String userAppId;
	private int userStatus;
	private String squareId;
	private String squareAppId;
	private String squareName;
	private String welcomeDes;
	/**
	 * This is transient because SpannableString is not Serializable: it is null after
	 * deserialization and must be built again.
	 */
	private transient SpannableString spannableString;

	public String getLoginUserId() {
		return loginUserId;
	}

	public void setLoginUserId(String loginUserId) {
		this.loginUserId = loginUserId;
	}

	public String getOthersideuserid() {
		return othersideuserid;
	}

	public void setOthersideuserid(String othersideuserid) {
		this.othersideuserid = othersideuserid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHeadsculpture() {
		return headsculpture;
	}

	public void setHeadsculpture(String headsculpture) {
		this.headsculpture = headsculpture;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getSound() {
		return sound;
	}

	public void setSound(String sound) {
		this.sound = sound;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public String getSceneType() {
		return sceneType;
	}

	public void setSceneType(String sceneType) {
		this.sceneType = sceneType;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public boolean isTop() {
		return top;
	}

	public void setTop(boolean top) {
		this.top = top;
	}

	public Date getTopTime() {
		return topTime;
	}

	public void setTopTime(Date topTime) {
		this.topTime = topTime;
	}

	public void setNotReadCount(int notReadCount) {
		this.notReadCount = notReadCount;
	}

	public String getUserAppId() {
		return userAppId;
	}

	public void setUserAppId(String userAppId) {
		this.userAppId = userAppId;
	}

	public int getUserStatus() {
		return userStatus;
	}

	public void setUserStatus(int userStatus) {
		this.userStatus = userStatus;
	}

	public String getSquareId() {
		return squareId;
	}

	public void setSquareId(String squareId) {
		this.squareId = squareId;
	}

	public String getSquareAppId() {
		return squareAppId;
	}

	public void setSquareAppId(String squareAppId) {
		this.squareAppId = squareAppId;
	}

	public String getSquareName() {
		return squareName;
	}

	public void setSquareName(String squareName) {
		this.squareName = squareName;
	}

	public String getWelcomeDes() {
		return welcomeDes;
	}

	public void setWelcomeDes(String welcomeDes) {
		this.welcomeDes = welcomeDes;
	}

	public SpannableString getSpannableString() {
		return spannableString;
	}

	public void setSpannableString(SpannableString spannableString) {
		this.spannableString = spannableString;
	}
	@Override
	public NewlyContactsDto clone() throws CloneNotSupportedException {
		// This is a shallow copy: date and topTime are shared Date objects, so mutating one
		// through the clone also changes the original. The strings and ints are independent.
		return (NewlyContactsDto) super.clone();
	}

	/**
	 * Pinned first, then the newest, as the message lists show them.
	 */
	@Override
	public int compareTo(NewlyContactsDto other) {
		// A new SessionsComparator is made on every call. Any change to the order belongs in that
		// class, and sorting a list calls this once per comparison.
		return new com.jh.contact.util.SessionsComparator().compare(this, other);
	}

	/**
	 * One row a conversation: a square or group by its id, anyone else by user and scene.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof NewlyContactsDto)) {
			return false;
		}
		NewlyContactsDto other = (NewlyContactsDto) o;
		// For example, a row with squareId "s1" equals any row with squareId "s1", whatever its
		// partner or scene, and it never equals a row without a square.
		if (squareId != null && squareId.length() > 0) {
			return squareId.equals(other.squareId);
		}
		// When this side has no square, the other must have none either, with null and "" counting
		// alike. The partner id and the scene type must also match, nulls matching nulls. For
		// example, user "u1" in scene "a" differs from "u1" in scene "b".
		return (other.squareId == null || other.squareId.length() == 0) && same(othersideuserid, other.othersideuserid)
				&& same(sceneType, other.sceneType);
	}

	/**
	 * Null-safe string equality: two nulls are equal, and one null against a string is not.
	 */
	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public int hashCode() {
		// Hashes only the field that equals tests first, so equal rows hash alike. "u1" in scenes
		// "a" and "b" share a hash while staying unequal, which the hash contract allows.
		String key = squareId != null && squareId.length() > 0 ? squareId : othersideuserid;
		return key == null ? 0 : key.hashCode();
	}
}
