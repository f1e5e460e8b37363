/*
 * A mutable bean that mirrors one chat message's JSON, with one field for each key. It carries the
 * sender, the time, the message type, and text or media links. For a square message it also
 * carries the square's fields and the structured mentions in content.
 */
package com.jh.publicContactinterface.model;

/**
 * A chat message as it travels in the msg field of a socket packet (JSON).
 */
public class MessageBody {
	private String msgId;
	/**
	 * The sender's id, which goes with userName, iconPath and userAppid to describe who sent the
	 * message.
	 */
	private String fromid;
	private String userName;
	private String iconPath;
	private String userAppid;
	private long date;
	/**
	 * The message type, which decides which of message, url, imageUrl and soundtime carry the
	 * content.
	 */
	private int type;
	private String message;
	private String url;
	private String imageUrl;
	/**
	 * The length of a voice message. For other types this field is left at its default.
	 */
	private int soundtime;
	private String sceneType;
	private int source;
	/**
	 * squareId, squareAppid and squareName describe the square that the message was posted in.
	 * squareAppid has a getter but no setter.
	 */
	private String squareId;
	private String squareAppid;
	private String squareName;
	/**
	 * Holds the structured part of the message, such as its mentions. It can be null when the JSON
	 * has none.
	 */
	private MessageContent content;

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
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

	public String getUserAppid() {
		return userAppid;
	}

	public void setUserAppid(String userAppid) {
		this.userAppid = userAppid;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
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

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public int getSoundtime() {
		return soundtime;
	}

	public void setSoundtime(int soundtime) {
		this.soundtime = soundtime;
	}

	public String getSceneType() {
		return sceneType;
	}

	public void setSceneType(String sceneType) {
		this.sceneType = sceneType;
	}

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public String getSquareId() {
		return squareId;
	}

	public void setSquareId(String squareId) {
		this.squareId = squareId;
	}

	public String getSquareAppid() {
		return squareAppid;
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
}
