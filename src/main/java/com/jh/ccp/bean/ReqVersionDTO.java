/*
 * Built once with both values; it has no getters or setters, so nothing here changes them
 * afterwards.
 */
package com.jh.ccp.bean;

/**
 * Asks the version service whether the app has a newer version than the one installed.
 */
public class ReqVersionDTO {
	private String AppId;
	private String VersionName;

	public ReqVersionDTO(String appId, String versionName) {
		AppId = appId;
		VersionName = versionName;
	}
}
