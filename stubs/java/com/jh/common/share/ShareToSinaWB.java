/*
 * Stand-in for the Sina Weibo share SDK wrapper: the SDK cannot be had, so the share goes to the app
 * (com.sina.weibo) through Android's ACTION_SEND chooser, as ShareUtil sends it.
 */
package com.jh.common.share;

import android.content.Context;

public class ShareToSinaWB {
	private static ShareToSinaWB instance;
	private Context context;

	public static synchronized ShareToSinaWB getInstance(Context context, String appId) {
		if (instance == null) {
			instance = new ShareToSinaWB();
		}
		return instance;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void doShareToSinaWB(String shortUrl, String title, String content, String imageUrl) {
		ShareUtil.initShareIntentRorMms(context, "com.sina.weibo", title, content);
	}
}
