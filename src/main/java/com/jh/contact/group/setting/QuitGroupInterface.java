/*
 * Keeps one process-wide slot for the host's leave-group listener. Setting it replaces any earlier
 * listener, and getQuitGroup returns null until one is set, so callers must check for null.
 */
package com.jh.contact.group.setting;

import android.content.Context;

/**
 * Holds the listener that the host sets to be told when the user has left a group.
 */
public class QuitGroupInterface {
	private static final QuitGroupInterface instance = new QuitGroupInterface();
	private IQuitGroupInterface quitGroup;

	public interface IQuitGroupInterface {
		void quitGroupSuccess(Context context);
	}

	public static QuitGroupInterface getInstance() {
		return instance;
	}

	public IQuitGroupInterface getQuitGroup() {
		return quitGroup;
	}

	public void setQuitGroup(IQuitGroupInterface quitGroup) {
		this.quitGroup = quitGroup;
	}
}
