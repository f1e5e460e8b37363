/*
 * Stand-in for the QQ share SDK wrapper: the SDK cannot be had, so the share goes to the app
 * (com.tencent.mobileqq) through Android's ACTION_SEND chooser, as ShareUtil sends it.
 */
package com.jh.common.share;

import android.content.Context;

public class ShareToQQ {
	private static ShareToQQ instance;
	private Context context;

	public static synchronized ShareToQQ getInstance(Context context, String appId) {
		if (instance == null) {
			instance = new ShareToQQ();
		}
		return instance;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void doShareToQQ(String title, String content, String imageUrl, String shortUrl, String fromAppName) {
		ShareUtil.initShareIntentRorMms(context, "com.tencent.mobileqq", title, content);
	}
}
