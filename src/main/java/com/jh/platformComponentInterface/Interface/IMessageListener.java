/*
 * Groups the three callback types that IMessageHandler accepts. Each type is registered through
 * its own method there.
 */
package com.jh.platformComponentInterface.Interface;

import com.jh.platformComponentInterface.model.MessageItemModel;

/**
 * Listeners of the messages the platform pushes.
 */
public interface IMessageListener {
	/**
	 * Told of a pushed message to show as a notification, or of a batch received offline.
	 */
	interface OnMsgNotifcationListener {
		void onMsgNotifcation(MessageItemModel itemModel);

		/**
		 * size is the number of messages in the offline batch, and itemModel is one message from
		 * that batch.
		 */
		void onMsgNotifcationOffline(MessageItemModel itemModel, int size);
	}

	/**
	 * Told of the org's logo (name and icon).
	 */
	interface ILogoListener {
		void onLogo(String name, String url);
	}

	/**
	 * Told of a news message.
	 */
	interface INewsMSGListener {
		void onNewsMessage(MessageItemModel itemModel);
	}
}
