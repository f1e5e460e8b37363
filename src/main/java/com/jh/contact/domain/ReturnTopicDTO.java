/*
 * Holds one topic as read from the topic service: the square's id, name, icon, app, welcome text
 * and owner. Only id, name, icon and appId have both getter and setter here, while wel and ownerId
 * have getters only. Every field is a String and stays null until it is filled.
 */
package com.jh.contact.domain;

/**
 * A topic (square) of the app, as TopicQuerySV.svc/GetAllFromTopic returns it.
 */
public class ReturnTopicDTO {
	private String id;
	private String name;
	private String icon;
	private String appId;
	private String wel;
	private String ownerId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getWel() {
		return wel;
	}

	/** The user who owns the square (a self-built group's owner may dissolve it). */
	public String getOwnerId() {
		return ownerId;
	}
}
