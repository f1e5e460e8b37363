/*
 * A plain bean filled by getMyPaySpecials from one MyPaySpecial row. Its fields carry the column
 * names, whereas MyPaySpecialDTO calls the same values Id and Name.
 */
package com.ixririo.publiccomponent.pay.entity;

/**
 * A bought category as the purchases screen shows it (table MyPaySpecial).
 */
public class MyPaySpecialShowDTO {
	private String CategoryId;
	private String CategoryName;
	private String IconUrl;
	/**
	 * Read with getInt, so it holds the integer stored in the row.
	 */
	private int CostGold;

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

	public String getIconUrl() {
		return IconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.IconUrl = iconUrl;
	}

	public int getCostGold() {
		return CostGold;
	}

	public void setCostGold(int costGold) {
		this.CostGold = costGold;
	}
}
