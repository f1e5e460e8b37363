/*
 * A stateless singleton: each getter looks a key up in ipfile.xml through AppSystem, which parses
 * the file once and caches it. A missing key gives null. The first call needs AppSystem's context
 * to be set.
 */
package com.jh.common.app.application;

/**
 * Server addresses, by key, from the asset ipfile.xml.
 */
public class AddressConfig {
	private static AddressConfig instance = new AddressConfig();

	private AddressConfig() {
	}

	public static AddressConfig getInstance() {
		return instance;
	}

	public String getAddress(String key) {
		return AppSystem.getInstance().readXMLFromAssets("ipfile.xml", key);
	}

	/**
	 * The app-management server (app themes, start images).
	 */
	public String getAPPAddress() {
		return getAddress("APPAddress");
	}

	/**
	 * The public file server.
	 */
	public String getFileServerAddress() {
		return getAddress("FileServerAddress");
	}

	/**
	 * The user service (CBC).
	 */
	public String getCBCAddress() {
		return getAddress("CBCAddress");
	}

	/**
	 * The feedback server.
	 */
	public String getFeedBackAddress() {
		return getAddress("FeedBackAddress");
	}
}
