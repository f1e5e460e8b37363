/*
 * Answers whether the device has a network connection by asking NetStatus.
 */
package com.pelmedor.gold.util;

import android.content.Context;

import com.jh.net.NetStatus;

public class NetUtils {

	public static boolean isNetworkConnected(Context context) {
		return NetStatus.hasNet(context);
	}
}
