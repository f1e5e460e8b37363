/*
 * Stand-in for the Laiwang share SDK wrapper: the SDK cannot be had, so the share goes to the app
 * (com.alibaba.android.babylon) through Android's ACTION_SEND chooser, as ShareUtil sends it.
 */
package com.jh.common.share;

import android.content.Context;

public class ShareToLW {
	public static void doShareToLW(String title, String content, Context context) {
		ShareUtil.initShareIntentRorMms(context, "com.alibaba.android.babylon", title, content);
	}
}
