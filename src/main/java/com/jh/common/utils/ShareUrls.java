/*
 * Builds the share service's endpoints by appending fixed service paths to AddressConfig's
 * ShareAddr base address, which is read again on every call.
 */
package com.jh.common.utils;

import com.jh.common.app.application.AddressConfig;

/**
 * The share service's addresses, on the share server (ipfile.xml's ShareAddr).
 */
public class ShareUrls {

	/**
	 * Takes a share's info and answers its short link.
	 */
	public static String ShareURL() {
		// The path is appended with no separator, so the configured base must end with a slash.
		return AddressConfig.getInstance().getAddress("ShareAddr") + "Pelmedor.AMP.App.SV.ShareSV.svc/UploadShareInfo";
	}

	/**
	 * Takes a long link and answers its short link.
	 */
	public static String shortUrl() {
		return AddressConfig.getInstance().getAddress("ShareAddr") + "Pelmedor.AMP.App.SV.ShareSV.svc/GetShortUrl";
	}
}
