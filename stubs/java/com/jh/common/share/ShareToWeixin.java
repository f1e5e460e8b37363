/*
 * Stand-in for the WeChat share SDK wrapper: the SDK cannot be had, so the share goes to the app
 * (com.tencent.mm) through Android's ACTION_SEND chooser, as ShareUtil sends it.
 */
package com.jh.common.share;

import android.content.Context;

public class ShareToWeixin {
	private static ShareToWeixin instance;
	private Context context;

	public static synchronized ShareToWeixin getInstance(Context context, String appId) {
		if (instance == null) {
			instance = new ShareToWeixin();
		}
		return instance;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void doShareToWeiXin(String className, String shortUrl, String title, String content, String imageUrl) {
		ShareUtil.initShareIntentRorMms(context, "com.tencent.mm", title, content);
	}
}
