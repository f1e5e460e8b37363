/*
 * A plain bean for one bought category. MyPaySpecailDBService stores Id as CategoryId and Name as
 * CategoryName, and keeps IconUrl and CostGold under the same names.
 */
package com.ixririo.publiccomponent.pay.entity;

/**
 * A bought category as GetChargedCategoryList lists it.
 */
public class MyPaySpecialDTO {
	private String Id;
	private String Name;
	private String IconUrl;
	/**
	 * An int, stored in an INTEGER column.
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
