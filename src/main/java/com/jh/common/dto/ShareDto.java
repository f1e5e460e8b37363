/*
 * Plain data holder for share information passed along when a share jump happens. The long
 * constructor fills the content, source and target fields, while shortUrl, hasShareSuccess, appId
 * and shareKey are set only through setters and start as null, false, null and 0.
 * getShareToAppName and setShareToAppName read and write the field shareToAppPackageName, not a
 * field of their own name.
 */
package com.jh.common.dto;

import java.util.Map;

/**分享跳转时,用来传递分享信息的数据
 */
public class ShareDto {
	public ShareDto() {
		super();
	}
	
	/**
	 * The shareToAppName argument is stored in shareToAppPackageName. Fields not taken here keep
	 * their Java defaults until a setter is called.
	 */
	public ShareDto(String shareWebPageUrl, String shareTitle, String shareContent, String shareImageUrl, String shareToAppName, String shareMessage,
			String fromAppName, Map<Integer,String> shareContentMap) {
		super();
		this.shareWebPageUrl = shareWebPageUrl;
		this.shareTitle = shareTitle;
		this.shareContent = shareContent;
		this.shareImageUrl = shareImageUrl;
		this.shareMessage = shareMessage;
		this.fromAppName = fromAppName;
		this.shareToAppPackageName = shareToAppName;
		this.shareContentMap = shareContentMap;
	}
	public String getShareWebPageUrl() {
		return shareWebPageUrl;
	}
	public void setShareWebPageUrl(String shareWebPageUrl) {
		this.shareWebPageUrl = shareWebPageUrl;
	}
	public String getShareTitle() {
		return shareTitle;
	}
	public void setShareTitle(String shareTitle) {
		this.shareTitle = shareTitle;
	}
	
	public String getShareImageUrl() {
		return shareImageUrl;
	}
	public void setShareImageUrl(String shareImageUrl) {
		this.shareImageUrl = shareImageUrl;
	}
	public String getShareMessage() {
		return shareMessage;
	}
	public void setShareMessage(String shareMessage) {
		this.shareMessage = shareMessage;
	}
	
	public String getFromAppName() {
		return fromAppName;
	}
	public void setFromAppName(String fromAppName) {
		this.fromAppName = fromAppName;
	}
	public String getShortUrl() {
		return shortUrl;
	}
	public void setShortUrl(String shortUrl) {
		this.shortUrl = shortUrl;
	}
	public boolean isHasShareSuccess() {
		return hasShareSuccess;
	}
	public void setHasShareSuccess(boolean hasShareSuccess) {
		this.hasShareSuccess = hasShareSuccess;
	}
	public String getAppId() {
		return appId;
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}
	public int getShareKey() {
		return shareKey;
	}
	public void setShareKey(int shareKey) {
		this.shareKey = shareKey;
	}
	public String getShareContent() {
		return shareContent;
	}
	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}
	/**
	 * Returns shareToAppPackageName, the same value that setShareToAppName and the constructor's
	 * shareToAppName argument write.
	 */
	public String getShareToAppName() {
		return shareToAppPackageName;
	}
	public void setShareToAppName(String shareToAppName) {
		this.shareToAppPackageName = shareToAppName;
	}
	/**
	 * Returns the same map reference that was stored, so changes made through it are seen by every
	 * holder of this object.
	 */
	public Map<Integer, String> getShareContentMap() {
		return shareContentMap;
	}
	public void setShareContentMap(Map<Integer, String> shareContentMap) {
		this.shareContentMap = shareContentMap;
	}
	private String shareWebPageUrl;
	private String shareTitle;
	private String shareContent;
	private String shareImageUrl;
	private String shareMessage;
	private String fromAppName;
	
	/**
	 * Never set by either constructor; it stays null until setShortUrl is called.
	 */
	private String shortUrl;
	//是否已经共享成功
	private boolean hasShareSuccess;
	//该分享由哪个应用发起，注意这个不是分享到的应用
	private String appId;
	//分享的业务
	private int shareKey;

	//分享到哪个应用
	private String shareToAppPackageName;
	
	/**
	 * Stored as given; it may be null when the no-argument constructor was used.
	 */
	private Map<Integer,String> shareContentMap;

}
