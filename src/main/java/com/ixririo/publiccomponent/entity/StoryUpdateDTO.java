/*
 * Holds the fields sent when an edited story is saved; UpdateStoryAPI serialises the whole object.
 * ClientType, MediaFileSize and Second have setters but no getters, so this class only writes them
 * and they reach the server through that serialisation.
 */
package com.ixririo.publiccomponent.entity;

/** The changed fields of a story the user edits. */
public class StoryUpdateDTO {
	/**
	 * Unlike StoryReviewDTO, nothing here fills AppId, so the caller must set it before sending.
	 */
	private String AppId;
	private String StoryId;
	private String CategoryId;
	private int ClientType;
	private String CoverUrl;
	private String Html;
	/**
	 * A long, so sizes above the int limit of 2147483647 still fit.
	 */
	private long MediaFileSize;
	private String MediaUrl;
	private String Name;
	/**
	 * A float, so fractional values such as 12.5 are kept.
	 */
	private float Second;

	public String getAppId() {
		return AppId;
	}

	public void setAppId(String AppId) {
		this.AppId = AppId;
	}

	public String getStoryId() {
		return StoryId;
	}

	public void setStoryId(String StoryId) {
		this.StoryId = StoryId;
	}

	public String getCategoryId() {
		return CategoryId;
	}

	public void setCategoryId(String CategoryId) {
		this.CategoryId = CategoryId;
	}

	public void setClientType(int ClientType) {
		this.ClientType = ClientType;
	}

	public String getCoverUrl() {
		return CoverUrl;
	}

	public void setCoverUrl(String CoverUrl) {
		this.CoverUrl = CoverUrl;
	}

	public String getHtml() {
		return Html;
	}

	public void setHtml(String Html) {
		this.Html = Html;
	}

	public void setMediaFileSize(long MediaFileSize) {
		this.MediaFileSize = MediaFileSize;
	}

	public String getMediaUrl() {
		return MediaUrl;
	}

	public void setMediaUrl(String MediaUrl) {
		this.MediaUrl = MediaUrl;
	}

	public String getName() {
		return Name;
	}

	public void setName(String Name) {
		this.Name = Name;
	}

	public void setSecond(float Second) {
		this.Second = Second;
	}
}
