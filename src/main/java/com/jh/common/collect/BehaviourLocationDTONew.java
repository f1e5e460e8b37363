/*
 * A bean for one location fix, filled through setters: the coordinates as text, the local time,
 * the provider, the accuracy range and the speed, plus the session, user, app, account, install
 * source and app version. It has no getters, so its fields are read by reflection, as when
 * CollectHelper stores it as JSON in its location table.
 */
package com.jh.common.collect;

/**
 * One location of a user, with the app, account and run it was taken in.
 */
public class BehaviourLocationDTONew {
	/**
	 * Latitude and Longitude are strings, so they keep exactly the text the caller gives rather
	 * than a parsed number.
	 */
	private String Latitude;
	private String Longitude;
	/**
	 * A primitive long, so it is 0 rather than null when it is never set.
	 */
	private long LocalTime;
	private String Provider;
	/**
	 * Range and Velocity are floats, likewise 0 until set.
	 */
	private float Range;
	private String SessionId;
	private String UserId;
	private float Velocity;
	private String AppId;
	private String AccountId;
	private String InstallSource;
	private String AppVersion;
	private String LocationInfoDescription;

	public void setLatitude(String latitude) {
		Latitude = latitude;
	}

	public void setLongitude(String longitude) {
		Longitude = longitude;
	}

	public void setLocalTime(long localTime) {
		LocalTime = localTime;
	}

	public void setProvider(String provider) {
		Provider = provider;
	}

	public void setRange(float range) {
		Range = range;
	}

	public void setSessionId(String sessionId) {
		SessionId = sessionId;
	}

	public void setUserId(String userId) {
		UserId = userId;
	}

	public void setVelocity(float velocity) {
		Velocity = velocity;
	}

	public void setAppId(String appId) {
		AppId = appId;
	}

	public void setAccountId(String accountId) {
		AccountId = accountId;
	}

	public void setInstallSource(String installSource) {
		InstallSource = installSource;
	}

	public void setAppVersion(String appVersion) {
		AppVersion = appVersion;
	}

	public void setLocationInfoDescription(String locationInfoDescription) {
		LocationInfoDescription = locationInfoDescription;
	}
}
