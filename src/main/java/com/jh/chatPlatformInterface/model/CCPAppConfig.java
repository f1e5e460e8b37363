/*
 * Gives the chat platform the app id held by the app's AppSystem.
 */
package com.jh.chatPlatformInterface.model;

import com.jh.common.app.application.AppSystem;

/**
 * The chat platform's configuration: the app it runs in.
 */
public class CCPAppConfig {
	public static String getAppId() {
		return AppSystem.getInstance().getAppId();
	}
}
