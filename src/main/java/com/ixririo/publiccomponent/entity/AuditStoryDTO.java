/*
 * Carries a reviewed story's text, media, cover, creator and status as plain fields. It is
 * Serializable with no declared serialVersionUID, so adding, removing or retyping a field changes
 * the computed stream identity, and copies stored before that change no longer read back.
 */
package com.ixririo.publiccomponent.entity;

import java.io.Serializable;

/** A story the user published that waits for review or was reviewed. */
public class AuditStoryDTO implements Serializable {
	private String Id;
	private String Name;
	private String CategoryName;
	private String CoverUrl;
	private String CreatorNickName;
	private String Html;
	private int MediaType;
	private String MediaUrl;
	/**
	 * Status is an int here, but StoryCreateDTO keeps Status as a String, so moving a value
	 * between them needs a conversion.
	 */
	private int Status;
	/**
	 * SubTime has a getter and no setter, so outside code can only read it; a value reaches it
	 * only through the field itself, as deserialization or reflection does.
	 */
	private String SubTime;

	public String getId() {
		return Id;
	}

	public void setId(String Id) {
		this.Id = Id;
	}

	public String getName() {
		return Name;
	}

	public void setName(String Name) {
		this.Name = Name;
	}

	public String getCategoryName() {
		return CategoryName;
	}

	public void setCategoryName(String CategoryName) {
		this.CategoryName = CategoryName;
	}

	public String getCoverUrl() {
		return CoverUrl;
	}

	public void setCoverUrl(String CoverUrl) {
		this.CoverUrl = CoverUrl;
	}

	public String getCreatorNickName() {
		return CreatorNickName;
	}

	public void setCreatorNickName(String CreatorNickName) {
		this.CreatorNickName = CreatorNickName;
	}

	public String getHtml() {
		return Html;
	}

	public void setHtml(String Html) {
		this.Html = Html;
	}

	public int getMediaType() {
		return MediaType;
	}

	public void setMediaType(int MediaType) {
		this.MediaType = MediaType;
	}

	public String getMediaUrl() {
		return MediaUrl;
	}

	public void setMediaUrl(String MediaUrl) {
		this.MediaUrl = MediaUrl;
	}

	public int getStatus() {
		return Status;
	}

	public void setStatus(int Status) {
		this.Status = Status;
	}

	public String getSubTime() {
		return SubTime;
	}
}
