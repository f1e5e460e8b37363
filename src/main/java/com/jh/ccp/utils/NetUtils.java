/*
 * Answers each question from system services at the time of the call and keeps no state: any
 * connection through NetStatus, Wi-Fi from the active network's type, and the lock screen from the
 * keyguard.
 */
package com.jh.ccp.utils;

import android.app.KeyguardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jh.net.NetStatus;

/**
 * The device's network and lock state.
 */
public class NetUtils {
	public static boolean isNetworkConnected(Context context) {
		return NetStatus.hasNet(context);
	}

	public static boolean isUseWifi(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		// A Wi-Fi network that is present but not connected counts as no Wi-Fi.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * Whether the screen is locked.
	 */
	public static boolean isKeyguard(Context context) {
		return ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode();
	}
}
