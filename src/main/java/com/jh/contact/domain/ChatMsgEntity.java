/*
 * Serializable, cloneable bean for one chat message. It holds the partner contact, the content in
 * several forms (text, link, picture, local file, sound length), read and own-message flags, the
 * send state, and scene and square details. Two fields are transient display state that
 * serialization drops.
 */
package com.jh.contact.domain;

import android.text.SpannableString;

import com.jh.publicContactinterface.model.MessageContent;

import java.io.Serializable;
import java.util.Date;

/**
 * One chat message of the logged-in user (userid) with a contact or in a square, as the contactdetail table keeps it. comMeg is the send state: 0 sent, 1 sending, 2 failed.
 */
public class ChatMsgEntity implements Serializable, Cloneable {
	/**
	 * The fixed value keeps a stored or passed instance readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String msgid;
	private String userid;
	/**
	 * The partner is held by reference, so setting a field on that ContactDTO also shows in this
	 * message.
	 */
	private ContactDTO contactDTO;
	private Date date;
	private int type;
	private int messageType;
	private String message;
	private String url;
	private String img;
	private String localPath;
	private int soundTime;
	private boolean read;
	private boolean ourSelf;
	private int comMeg;
	private String sceneType;
	private int userStatus;
	private String squareId;
	private String squareAppId;
	private String squareName;
	/**
	 * Serializing the entity also writes contactDTO and this field, so any non-null value here
	 * must itself be Serializable, or writeObject throws NotSerializableException.
	 */
	private MessageContent content;
	/**
	 * dateChar is kept apart from date, and nothing in this class keeps the two in step.
	 */
	private String dateChar;
	/**
	 * SpannableString is not Serializable, so as a transient field it is skipped; a copy made by
	 * deserialization has null here, and the value must be built again.
	 */
	private transient SpannableString spannableString;
	/**
	 * This is also transient, so it is false after deserialization.
	 */
	private transient boolean play;

	public String getMsgid() {
		return msgid;
	}

	public void setMsgid(String msgid) {
		this.msgid = msgid;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public ContactDTO getContactDTO() {
		return contactDTO;
	}

	public void setContactDTO(ContactDTO contactDTO) {
		this.contactDTO = contactDTO;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public int getSoundTime() {
		return soundTime;
	}

	public void setSoundTime(int soundTime) {
		this.soundTime = soundTime;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public boolean isOurSelf() {
		return ourSelf;
	}

	public void setOurSelf(boolean ourSelf) {
		this.ourSelf = ourSelf;
	}

	public int getComMeg() {
		return comMeg;
	}

	public void setComMeg(int comMeg) {
		this.comMeg = comMeg;
	}

	public String getSceneType() {
		return sceneType;
	}

	public void setSceneType(String sceneType) {
		this.sceneType = sceneType;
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

	public MessageContent getContent() {
		return content;
	}

	public void setContent(MessageContent content) {
		this.content = content;
	}

	public String getDateChar() {
		return dateChar;
	}

	public void setDateChar(String dateChar) {
		this.dateChar = dateChar;
	}

	public SpannableString getSpannableString() {
		return spannableString;
	}

	public void setSpannableString(SpannableString spannableString) {
		this.spannableString = spannableString;
	}

	public boolean isPlay() {
		return play;
	}

	public void setPlay(boolean play) {
		this.play = play;
	}

	/**
	 * This is a shallow copy: the clone shares contactDTO, date and content with the original, so
	 * changing the shared Date object through one changes both. The transient fields are copied
	 * too.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
