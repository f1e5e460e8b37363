/*
 * Holds one feedback's text with the app id, package, client version, phone model and OS,
 * processing state, user and a news item. It has setters and no getters, so its private fields are
 * read only by reflection, as a Gson serializer does.
 */
package com.jh.common.bean;

/**
 * One feedback or report from a user, with the app and phone it came from.
 */
public class FeedbackInfoDTO {
	private String AppId;
	private String AppPackageId;
	private String ClientVersion;
	private String Description;
	private String PhoneModel;
	private String PhoneOS;
	private String ProcessState;
	private String UserId;
	private String UserName;
	/**
	 * A plain int, so it is 0 until set.
	 */
	private int OpinionInfoType;
	/**
	 * NewsId and NewsTitle stay null until set, so feedback that is not tied to a news item
	 * carries neither.
	 */
	private String NewsId;
	private String NewsTitle;

	public void setAppId(String appId) {
		AppId = appId;
	}

	public void setAppPackageId(String appPackageId) {
		AppPackageId = appPackageId;
	}

	public void setClientVersion(String clientVersion) {
		ClientVersion = clientVersion;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public void setPhoneModel(String phoneModel) {
		PhoneModel = phoneModel;
	}

	public void setPhoneOS(String phoneOS) {
		PhoneOS = phoneOS;
	}

	public void setProcessState(String processState) {
		ProcessState = processState;
	}

	public void setUserId(String userId) {
		UserId = userId;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public void setOpinionInfoType(int opinionInfoType) {
		OpinionInfoType = opinionInfoType;
	}

	public void setNewsId(String newsId) {
		NewsId = newsId;
	}

	public void setNewsTitle(String newsTitle) {
		NewsTitle = newsTitle;
	}
}
