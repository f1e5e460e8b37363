/*
 * Starts the personal-page activity, found by class name at run time, with the user's id, name,
 * head URL, signature and app id as string extras.
 */
package com.ixririo.mystorys.util;

import android.content.Context;
import android.content.Intent;

/**
 * Opens the user's own page, which the CCP component holds; found by name, so that my stories
 * builds and runs without it (then the head picture does nothing).
 */
public class MyPersonalPagerReflction {
	private static final String PERSONAL_PAGER = "com.jh.ccp.activity.PersonalInfoActivity";

	public static void gotoMyPager(Context context, String userId, String name, String headUrl, String signature,
			String appId) {
		try {
			// When the class is absent, Class.forName throws here before any extra is set, so
			// nothing starts and the call returns quietly.
			Intent intent = new Intent(context, Class.forName(PERSONAL_PAGER));
			intent.putExtra("userId", userId);
			intent.putExtra("name", name);
			intent.putExtra("headUrl", headUrl);
			intent.putExtra("signature", signature);
			intent.putExtra("appId", appId);
			context.startActivity(intent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
}
