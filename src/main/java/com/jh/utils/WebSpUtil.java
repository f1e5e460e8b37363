/*
 * A single eagerly made instance reads and writes the private "webSp" preferences. Each setter
 * commits at once and blocks until the write is done. Each clear removes its whole group of keys
 * in one commit. Only custom_url has a getter here, and it reads null when unset.
 */
package com.jh.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.jh.common.app.application.AppSystem;

/**
 * What the in-app web page keeps: the custom page shown last (address, name, store) and where a
 * payment was started from.
 */
public class WebSpUtil {
	private static WebSpUtil instance = new WebSpUtil();

	public static WebSpUtil getInstance() {
		return instance;
	}

	private SharedPreferences prefs() {
		// Looked up afresh on each call rather than held, so the instance needs no context when it
		// is created.
		return AppSystem.getInstance().getContext().getSharedPreferences("webSp", Context.MODE_PRIVATE);
	}

	public String getCustom_url() {
		return prefs().getString("custom_url", null);
	}

	public void setCustom_url(String url) {
		prefs().edit().putString("custom_url", url).commit();
	}

	public void setCustom_name(String name) {
		prefs().edit().putString("custom_name", name).commit();
	}

	public void setCustom_appId(String appId) {
		prefs().edit().putString("custom_appId", appId).commit();
	}

	public void clearCustom() {
		prefs().edit().remove("custom_url").remove("custom_name").remove("custom_appId").commit();
	}

	public void setPayFromName(String name) {
		prefs().edit().putString("payFromName", name).commit();
	}

	public void setPayFromType(String type) {
		prefs().edit().putString("payFromType", type).commit();
	}

	public void clearPayFromStatus() {
		prefs().edit().remove("payFromName").remove("payFromType").commit();
	}
}
