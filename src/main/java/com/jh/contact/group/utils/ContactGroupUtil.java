/*
 * Stores per-group integers in the private contact_group preferences, with one key per switch and
 * group. It sits behind a singleton that keeps only the application context.
 */
package com.jh.contact.group.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The switches of each self-built group as this device last knew them: join approval and mute
 * (1 off, 2 on; 14 muted by the owner's notice).
 */
public class ContactGroupUtil {
	private static ContactGroupUtil instance;
	private final SharedPreferences sp;

	private ContactGroupUtil(Context context) {
		sp = context.getSharedPreferences("contact_group", Context.MODE_PRIVATE);
	}

	public static synchronized ContactGroupUtil getInstance(Context context) {
		if (instance == null) {
			instance = new ContactGroupUtil(context.getApplicationContext());
		}
		return instance;
	}

	public int getGroupApproveStatus(String groupId) {
		// The key is the prefix plus the id, for example group g7 gives approveg7; 0 means this
		// device has never stored a value for that group.
		return sp.getInt("approve" + groupId, 0);
	}

	public void setGroupApproveStatus(String groupId, int status) {
		// commit writes synchronously, so the value is saved when the call returns.
		sp.edit().putInt("approve" + groupId, status).commit();
	}

	public int getGroupGagStatus(String groupId) {
		return sp.getInt("gag" + groupId, 0);
	}

	public void setGroupGagStatus(String groupId, int status) {
		sp.edit().putInt("gag" + groupId, status).commit();
	}
}
