/*
 * Sets up the contact component once from the host application's onCreate. It stores the home
 * screen's class name and the notification icon in the shared settings, then registers the socket
 * message handler with the given context.
 */
package com.jh.market.util;

import android.content.Context;

import com.jh.contact.util.AdvertiseSetting;
import com.jh.contact.util.MessageHandlerUtil;

/**
 * Starts the contact component with the host application: remembers the host's home screen (to
 * go back to from the message home) and the icon of its notifications, and takes the one-to-one
 * messages that the message socket receives.
 */
public class ContactInitTool {
	private static final ContactInitTool instance = new ContactInitTool();

	public static ContactInitTool getInstance() {
		return instance;
	}

	public void initInApplicationOnCreate(Context context, Class<?> homeClass, int icon) {
		AdvertiseSetting.getInstance().setHomePaper(homeClass.getName());
		AdvertiseSetting.getInstance().setAppIcon(icon);
		MessageHandlerUtil.getInstance().registerHandler(context);
	}
}
