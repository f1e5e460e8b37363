/*
 * Plain bean of the two request values, an app id and a scene type, each with a getter and a
 * setter.
 */
package com.jh.contact.domain;

/**
 * Request of AppSceneUserQuerySV.svc/GetSceneUser: the users of one scene of an app.
 */
public class GetUserInfosReq {
	private String appId;
	private String sceneType;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getSceneType() {
		return sceneType;
	}

	public void setSceneType(String sceneType) {
		this.sceneType = sceneType;
	}
}
