/*
 * Plain bean for one marketing message: who sent it to which logged-in user, in which scene, when,
 * and a list of entries. The outer class has a getter and a setter for each field, while
 * MessageDetal only exposes its three strings for reading.
 */
package com.jh.contact.domain;

import java.util.Date;
import java.util.List;

/**
 * A precision-marketing (red packet) message of the ad scene, with its picture-and-link entries.
 */
public class AdvertiseMessageDto {
	private String msgid;
	private String loginUserId;
	private String fromid;
	private String userName;
	private String iconPath;
	private String sceneType;
	/**
	 * type and userStatus are plain ints, and nothing here checks their range.
	 */
	private int type;
	private int userStatus;
	/**
	 * The date is stored by reference, so changing that Date object afterwards changes this
	 * message's date.
	 */
	private Date date;
	/**
	 * content is null until setContent is called. The list is kept by reference, not copied, so
	 * later changes to it show here.
	 */
	private List<MessageDetal> content;

	public String getMsgid() {
		return msgid;
	}

	public void setMsgid(String msgid) {
		this.msgid = msgid;
	}

	public String getLoginUserId() {
		return loginUserId;
	}

	public void setLoginUserId(String loginUserId) {
		this.loginUserId = loginUserId;
	}

	public String getFromid() {
		return fromid;
	}

	public void setFromid(String fromid) {
		this.fromid = fromid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getIconPath() {
		return iconPath;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public String getSceneType() {
		return sceneType;
	}

	public void setSceneType(String sceneType) {
		this.sceneType = sceneType;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getUserStatus() {
		return userStatus;
	}

	public void setUserStatus(int userStatus) {
		this.userStatus = userStatus;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public List<MessageDetal> getContent() {
		return content;
	}

	public void setContent(List<MessageDetal> content) {
		this.content = content;
	}

	/**
	 * One entry of the message: a picture, a link and a text.
	 */
	public static class MessageDetal {
		private String img;
		private String url;
		private String text;

		public String getImg() {
			return img;
		}

		public String getUrl() {
			return url;
		}

		public String getText() {
			return text;
		}
	}
}
