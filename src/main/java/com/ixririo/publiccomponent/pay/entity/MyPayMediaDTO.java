/*
 * A plain bean for one bought story from the server's list. MyPayMediaDBService copies every field
 * except CostGold into a MyPayMedia row, so the price is not kept locally.
 */
package com.ixririo.publiccomponent.pay.entity;

/**
 * A bought story as GetChargedStoryList lists it.
 */
public class MyPayMediaDTO {
	private String Id;
	private String Name;
	private String CoverUrl;
	/**
	 * An int code, compared with StoryUtil.MediaType values when rows are queried.
	 */
	private int MediaType;
	private String MediaUrl;
	private String CategoryId;
	private String CategoryName;
	/**
	 * An int, whereas PayReqDTO keeps its gold amount as a long.
	 */
	private int CostGold;

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		this.Id = id;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		this.Name = name;
	}

	public String getCoverUrl() {
		return CoverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.CoverUrl = coverUrl;
	}

	public int getMediaType() {
		return MediaType;
	}

	public void setMediaType(int mediaType) {
		this.MediaType = mediaType;
	}

	public String getMediaUrl() {
		return MediaUrl;
	}

	public void setMediaUrl(String mediaUrl) {
		this.MediaUrl = mediaUrl;
	}

	public String getCategoryId() {
		return CategoryId;
	}

	public void setCategoryId(String categoryId) {
		this.CategoryId = categoryId;
	}

	public String getCategoryName() {
		return CategoryName;
	}

	public void setCategoryName(String categoryName) {
		this.CategoryName = categoryName;
	}

	public int getCostGold() {
		return CostGold;
	}

	public void setCostGold(int costGold) {
		this.CostGold = costGold;
	}
}
