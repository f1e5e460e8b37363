/*
 * Carries only the app id and the news id, both set through setters.
 */
package com.jh.commercia.bean;

/**
 * Request to add a news item to the favourites.
 */
public class FavorReq {
	private String appId;
	private String newsId;

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}
}
