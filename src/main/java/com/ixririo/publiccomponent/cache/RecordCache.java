/*
 * Stores each value in one private shared-preferences file reached through the application
 * context, so values outlive the screens and the process. getInstance gives one lazily made
 * object, though that object holds no state itself.
 */
package com.ixririo.publiccomponent.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.jh.common.app.application.AppSystem;

/**
 * What the record and pick screens are opened for, kept between the starter and the screen: the
 * news part and its parent, its name, order status, identity and parameter URL, and whether the
 * screen was opened from the story platform (MVP) or from another component.
 */
public class RecordCache {
	private static final String NAME = "record_cache";
	private static RecordCache instance;

	public static synchronized RecordCache getInstance() {
		if (instance == null) {
			instance = new RecordCache();
		}
		return instance;
	}

	private SharedPreferences sp() {
		// Looked up on every call rather than kept, so the first use needs AppSystem to hold a
		// context already.
		return AppSystem.getInstance().getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public void saveFirstPartId(String id) {
		// commit writes synchronously on the calling thread, so a getter called right after sees
		// the value.
		sp().edit().putString("FirstPartId", id).commit();
	}

	public String getFirstPartId() {
		// Strings read as null and ints as 0 until they have been saved once.
		return sp().getString("FirstPartId", null);
	}

	public void savePartId(String id) {
		sp().edit().putString("PartId", id).commit();
	}

	public String getPartId() {
		return sp().getString("PartId", null);
	}

	public void savePartName(String name) {
		sp().edit().putString("PartName", name).commit();
	}

	public String getPartName() {
		return sp().getString("PartName", null);
	}

	public void saveOrderstatus(int orderstatus) {
		sp().edit().putInt("Orderstatus", orderstatus).commit();
	}

	public int getOrderstatus() {
		return sp().getInt("Orderstatus", 0);
	}

	public void saveIdentity(int identity) {
		sp().edit().putInt("Identity", identity).commit();
	}

	public int getIdentity() {
		return sp().getInt("Identity", 0);
	}

	public void saveParamUrl(String url) {
		sp().edit().putString("ParamUrl", url).commit();
	}

	public String getParamUrl() {
		return sp().getString("ParamUrl", null);
	}

	public void saveFromMVP(boolean fromMVP) {
		sp().edit().putBoolean("FromMVP", fromMVP).commit();
	}
}
