/*
 * Write-only request body that nothing here reads back. Fields never set keep their defaults: null
 * for the strings and the list, 0 for Count.
 */
package com.ixririo.category.entity;

import java.util.List;

/**
 * Condition of StorySV.svc/QueryStories. Written by Gson, so the fields carry the server's key
 * names.
 */
public class QueryConditionDTO {

	private List<String> KeyWords;
	private String AppId;
	private int Count;
	private String SortBy;
	private String LastId;

	public void setKeyWords(List<String> keyWords) {
		KeyWords = keyWords;
	}

	public void setAppId(String appId) {
		AppId = appId;
	}

	public void setCount(int count) {
		Count = count;
	}

	public void setSortBy(String sortBy) {
		SortBy = sortBy;
	}

	public void setLastId(String lastId) {
		LastId = lastId;
	}
}
