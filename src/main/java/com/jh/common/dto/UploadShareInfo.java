/*
 * Holds a share's page URL, title, target app, app id and user id, all given to the constructor;
 * the content starts null and is set later with setContent.
 */
package com.jh.common.dto;

/**
 * What is uploaded for a share: the shared page, the target app, the text and who shares it.
 */
public class UploadShareInfo {
	private String Url;
	private String Title;
	/**
	 * Content is the only field that can change after construction.
	 */
	private String Content;
	private String ShareToApp;
	private String AppId;
	private String UserId;

	public UploadShareInfo(String url, String title, String shareToApp, String appId, String userId) {
		Url = url;
		Title = title;
		ShareToApp = shareToApp;
		AppId = appId;
		UserId = userId;
	}

	public String getUrl() {
		return Url;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}
}
