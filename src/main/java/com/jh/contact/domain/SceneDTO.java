/*
 * Holds one scene: its type, display name, owning app and a read flag.
 */
package com.jh.contact.domain;

/**
 * A contact scene of the app (AppSceneQuerySV/GetScenes), kept in the contact_scene table.
 */
public class SceneDTO {
	private String sceneType;
	private String sceneName;
	private String appId;
	/**
	 * A primitive boolean, so a scene that was never marked is false rather than null.
	 */
	private boolean read;

	public String getSceneType() {
		return sceneType;
	}

	public void setSceneType(String sceneType) {
		this.sceneType = sceneType;
	}

	public String getSceneName() {
		return sceneName;
	}

	public void setSceneName(String sceneName) {
		this.sceneName = sceneName;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}
}
