/*
 * Reads the screen size, the Android id and the Wi-Fi MAC address from the context given at
 * construction, looking each one up again on every call.
 */
package com.jh.common.hardware;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.util.DisplayMetrics;

/**
 * The device's screen size and identifiers.
 */
public class HardwareInfo {
	private Context context;

	public HardwareInfo(Context context) {
		this.context = context;
	}

	public int getScreenWidth() {
		// The pixel sizes come from the current display metrics, so width and height follow the
		// device's current orientation.
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.widthPixels;
	}

	public int getScreenHeight() {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.heightPixels;
	}

	/**
	 * The device's Android id.
	 */
	public String getDeviceId() {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * The Wi-Fi MAC address, or an empty text when there is none.
	 */
	public String getMacAddress() {
		// Uses the application context for the Wi-Fi service; a missing service, missing
		// connection info or a null address each give an empty string.
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi != null ? wifi.getConnectionInfo() : null;
		return info != null && info.getMacAddress() != null ? info.getMacAddress() : "";
	}
}
