/*
 * Offers two spellings of one network check, both passed on to NetStatus.hasNet.
 */
package com.jh.net;

import android.content.Context;

public class NetworkUtils {

	public static boolean isNetworkAvailable(Context context) {
		return NetStatus.hasNet(context);
	}

	public static boolean isNetworkAvaliable(Context context) {
		return NetStatus.hasNet(context);
	}
}
