/*
 * Carries a pushed news message's fields, read through getters only: the item's id, its title,
 * authorityGroup and gold, and its column by name and by first-level id.
 */
package com.jh.commercia.bean;

/**
 * A pushed message that announces a news item.
 */
public class AppMessage {
	private String bizId;
	private String title;
	private String authorityGroup;
	private int gold;
	private String partName;
	private String firstPartId;

	public String getBizId() {
		return bizId;
	}

	public String getTitle() {
		return title;
	}

	public String getAuthorityGroup() {
		return authorityGroup;
	}

	public int getGold() {
		return gold;
	}

	public String getPartName() {
		return partName;
	}

	public String getFirstPartId() {
		return firstPartId;
	}
}
