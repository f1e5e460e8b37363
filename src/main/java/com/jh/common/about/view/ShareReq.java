/*
 * A one-field request whose only entry point is setAppId.
 */
package com.jh.common.about.view;

/**
 * Asks for the text with which the app is shared.
 */
public class ShareReq {
	private String AppId;

	public void setAppId(String appId) {
		AppId = appId;
	}
}
