/*
 * Stand-in for the Renren share SDK wrapper: the SDK cannot be had, so the share goes to the app
 * (com.renren.mobile.android) through Android's ACTION_SEND chooser, as ShareUtil sends it.
 */
package com.jh.common.share;

import android.content.Context;

public class ShareToRenRen {
	private static ShareToRenRen instance;
	private Context context;

	public static synchronized ShareToRenRen getInstance(Context context) {
		if (instance == null) {
			instance = new ShareToRenRen();
		}
		instance.context = context;
		return instance;
	}

	public void initRennClient(String appId, String apiKey, String secretKey) {
	}

	public void doShareEdit(String message, String title, String content, String fromAppName, String imageUrl,
			String shortUrl) {
		ShareUtil.initShareIntentRorMms(context, "com.renren.mobile.android", title, content);
	}
}
