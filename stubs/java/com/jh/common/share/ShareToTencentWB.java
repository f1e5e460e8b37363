/*
 * Stand-in for the Tencent Weibo share SDK wrapper: the SDK cannot be had, so the share goes to the app
 * (com.tencent.WBlog) through Android's ACTION_SEND chooser, as ShareUtil sends it.
 */
package com.jh.common.share;

import android.content.Context;

public class ShareToTencentWB {
	public static void doShareToTencentWB(String title, String content, Context context) {
		ShareUtil.initShareIntentRorMms(context, "com.tencent.WBlog", title, content);
	}
}
