/*
 * Keeps the process-wide list of not-in-group listeners; addNotify keeps each one at most once,
 * compared by equals.
 */
package com.jh.contact.group.setting;

import java.util.ArrayList;
import java.util.List;

/**
 * Screens of a group register here to be told that the user is no longer in it (1: removed,
 * 2: the group was dissolved); a listener that handles it returns true.
 */
public class UserNotInGroupInterface {
	private static final UserNotInGroupInterface instance = new UserNotInGroupInterface();
	private final List<IUserNotInGroupInterface> notifies = new ArrayList<IUserNotInGroupInterface>();

	public interface IUserNotInGroupInterface {
		boolean userNotInGroup(String groupid, int type);
	}

	public static UserNotInGroupInterface getInstance() {
		return instance;
	}

	public void addNotify(IUserNotInGroupInterface notify) {
		if (!notifies.contains(notify)) {
			notifies.add(notify);
		}
	}

	public void removeNotify(IUserNotInGroupInterface notify) {
		notifies.remove(notify);
	}

	/**
	 * Returns a copy, so a listener may remove itself while the caller walks the list. The same
	 * copy means listeners added during that walk are not seen by it.
	 */
	public List<IUserNotInGroupInterface> getNotInGroupNotifies() {
		return new ArrayList<IUserNotInGroupInterface>(notifies);
	}
}
