/*
 * Forwards to NetStatus.hasNet, giving the network check a single name.
 */
package com.jh.utils;

import android.content.Context;

import com.jh.net.NetStatus;

public class NetUtils {

	public static boolean isNetworkConnected(Context context) {
		return NetStatus.hasNet(context);
	}
}
