/*
 * The contract a message component fulfils so that screens can register for logo, news and
 * notification events.
 */
package com.jh.platformComponentInterface.Interface;

/**
 * A component's handler of the platform's messages, with the listeners it tells.
 */
public interface IMessageHandler {
	void setLogoListener(IMessageListener.ILogoListener logoListener);

	/**
	 * News listeners have both an add and a remove method, so a screen that adds one should remove
	 * it when it stops showing news.
	 */
	void addNewsMSGListener(IMessageListener.INewsMSGListener newsMSGListener);

	void removeNewsMSGListener(IMessageListener.INewsMSGListener newsMSGListener);

	void setmMsgNotifcationListener(IMessageListener.OnMsgNotifcationListener onMsgNotifcationListener);
}
