/*
 * Stand-in for the Yixin share SDK wrapper: the SDK cannot be had, so the share goes to the app
 * (im.yixin) through Android's ACTION_SEND chooser, as ShareUtil sends it.
 */
package com.jh.common.share;

import android.content.Context;

public class ShareToYX {
	private static ShareToYX instance;
	private Context context;

	public static synchronized ShareToYX getInstance(Context context, String appId) {
		if (instance == null) {
			instance = new ShareToYX();
		}
		return instance;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void doShareToYX(String className, String shortUrl, String title, String content, String imageUrl) {
		ShareUtil.initShareIntentRorMms(context, "im.yixin", title, content);
	}
}
