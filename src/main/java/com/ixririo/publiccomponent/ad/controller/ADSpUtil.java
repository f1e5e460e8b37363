/*
 * Singleton wrapper around one private preferences file that caches ad data as strings keyed by
 * id.
 */
package com.ixririo.publiccomponent.ad.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.jh.common.app.application.AppSystem;

@SuppressLint("CommitPrefEdits")
public class ADSpUtil {

	private static final String KEY_SP_FILENAME = "cache_advertise_file";
	private static ADSpUtil instance;
	private static Context context;
	private static SharedPreferences sp;

	private ADSpUtil(Context context) {
		ADSpUtil.context = context;
	}
	
	/**
	 * The preferences are opened from the application context held by AppSystem, and the passed
	 * context is only stored.
	 */
	public static ADSpUtil getInstance(Context context) {
		if (instance == null) {
			instance = new ADSpUtil(context);
			sp = AppSystem.getInstance().getContext().getSharedPreferences(KEY_SP_FILENAME, Context.MODE_PRIVATE);
		}

		return instance;
	}

	public void commitADData(String id, String data) {
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(id, data);
		// commit writes synchronously on the caller's thread.
		edit.commit();
	}

	public String getADDataWithStoryId(String id) {
		// An id with no stored data yields an empty string instead of null.
		String result = sp.getString(id, "");
		return result;
	}

	private void clearADDatas() {
		sp.edit().clear().commit();
	}

	public void clearADDataWithId(String id) {
		sp.edit().remove(id).commit();
	}
}
