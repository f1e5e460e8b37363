/*
 * Declares the calls that other components make into the chat platform: start-up and folder setup,
 * socket and anonymous login, the home page and its notifier, message observers and the unread
 * count.
 */
package com.jh.chatPlatformInterface.interfaces;

import android.app.Application;
import android.content.Context;

/**
 * What the chat platform (CCP) offers the rest of the app; component.xml names its class.
 */
public interface IInterface {
	boolean getCCPClickable(Context mContext);

	void startHomePageActivityFilter(Context context, int index, boolean isCallBack);

	void mkAppDir(Context context);

	void initApp(Application application, String config);

	void loginSuccessInitSocket(Context mContext);

	void reAnonymousLogin(Context context);

	void setNotifyHomepager(Context mContext, INotifyHomepager mNotifyHomepager);

	void addObserver(IUpdateMessageObserver observer);

	int getNoReadCount();
}
