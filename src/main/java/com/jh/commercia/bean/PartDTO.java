/*
 * Holds a column's id, its name and its news. The list starts empty rather than null, but
 * setDefaultNews can replace it with null. getDefaultNews hands out the list itself, so callers
 * that add to it change the column.
 */
package com.jh.commercia.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A column of the paper and the news of it that the app holds.
 */
public class PartDTO {
	private String partId;
	private String partName;
	private List<ReturnNewsDTO> defaultNews = new ArrayList<ReturnNewsDTO>();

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

	public List<ReturnNewsDTO> getDefaultNews() {
		return defaultNews;
	}

	public void setDefaultNews(List<ReturnNewsDTO> defaultNews) {
		this.defaultNews = defaultNews;
	}
}
