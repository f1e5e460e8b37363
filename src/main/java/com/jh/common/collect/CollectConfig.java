/*
 * Reads the userDataCollection entry of appId.xml in the assets on each call; collection is on
 * only when that entry is "true", in any letter case. The instance id is one GUID made when the
 * class loads and kept for the life of the process.
 */
package com.jh.common.collect;

import com.jh.common.app.application.AppSystem;
import com.jh.util.GUID;

/**
 * Whether the app collects its users' behaviour (appId.xml's userDataCollection), and the id of
 * this run of the app that the records carry.
 */
public class CollectConfig {
	private static final String INSTANCE_ID = GUID.getGUID();

	public static boolean isUserDataCollectionEnabled() {
		return "true".equalsIgnoreCase(AppSystem.getInstance().readXMLFromAssets("appId.xml", "userDataCollection"));
	}

	public static String getInstanceId() {
		return INSTANCE_ID;
	}
}
