/*
 * The two URL constants are fixed when the class first loads, so AppSystem must hold a context by
 * then. getURL_BASE reads the setting again on each call.
 */
package com.jh.commercia.utils;

import com.jh.common.app.application.AddressConfig;

/**
 * Addresses of the news service, from the app's NewsAddress setting.
 */
public class HttpUtil {

	public static final String URL_MANAGE_ADD_TO_FAVOURITE = getURL_BASE()
			+ "/Pelmedor.AMP.News.SV.AppNews2SV.svc/AddFavorite";

	public static final String QUERY_ONLINE_NUMBER = getURL_BASE()
			+ "/Pelmedor.AMP.News.SV.AppNews2SV.svc/QueryOnlineNumber";

	/**
	 * The news service's address without its closing slash.
	 */
	public static String getURL_BASE() {
		String address = AddressConfig.getInstance().getAddress("NewsAddress");
		// Strips one trailing slash so that appended paths starting with a slash do not double it.
		return address.endsWith("/") ? address.substring(0, address.length() - 1) : address;
	}
}
