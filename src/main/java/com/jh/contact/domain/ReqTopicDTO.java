/*
 * Holds the single app id sent when asking for all topics of an app.
 */
package com.jh.contact.domain;

/**
 * Request of TopicQuerySV.svc/GetAllFromTopic.
 */
public class ReqTopicDTO {
	private String appId;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}
}
