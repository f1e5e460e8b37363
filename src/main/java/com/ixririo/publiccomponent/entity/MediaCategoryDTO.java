/*
 * Describes one story category with its cover, story count, child flag and price fields. It is
 * Serializable with no serialVersionUID, so changing its fields keeps copies stored before the
 * change from reading back.
 */
package com.ixririo.publiccomponent.entity;

import java.io.Serializable;

/** A category of stories, with its price when it is sold whole. */
public class MediaCategoryDTO implements Serializable {
	private String Id;
	private String Name;
	private String CoverUrl;
	private int StoryCount;
	/**
	 * The getter is isHasChild, so bean tools see the property as hasChild.
	 */
	private boolean HasChild;
	/**
	 * CostGold and CostType match StoryExpandDTO's fields in name and type, so a category's price
	 * can be copied onto a story field by field.
	 */
	private int CostGold;
	private int CostType;
	private int FreeStoryCount;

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

	public String getCoverUrl() {
		return CoverUrl;
	}

	public void setCoverUrl(String CoverUrl) {
		this.CoverUrl = CoverUrl;
	}

	public int getStoryCount() {
		return StoryCount;
	}

	public void setStoryCount(int StoryCount) {
		this.StoryCount = StoryCount;
	}

	public boolean isHasChild() {
		return HasChild;
	}

	public void setHasChild(boolean HasChild) {
		this.HasChild = HasChild;
	}

	public int getCostGold() {
		return CostGold;
	}

	public void setCostGold(int CostGold) {
		this.CostGold = CostGold;
	}

	public int getCostType() {
		return CostType;
	}

	public void setCostType(int CostType) {
		this.CostType = CostType;
	}

	public int getFreeStoryCount() {
		return FreeStoryCount;
	}

	public void setFreeStoryCount(int FreeStoryCount) {
		this.FreeStoryCount = FreeStoryCount;
	}
}
