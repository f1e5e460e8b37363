/*
 * A column's id and name with getters and setters, without the news list that PartDTO carries.
 */
package com.jh.commercia.bean;

/**
 * A column as the column bar shows it.
 */
public class ReturnPartDTO {
	private String partId;
	private String partName;

	public String getPartId() {
		return partId;
	}

	public void setPartId(String partId) {
		this.partId = partId;
	}

	public String getPartName() {
		return partName;
	}

	public void setPartName(String partName) {
		this.partName = partName;
	}
}
