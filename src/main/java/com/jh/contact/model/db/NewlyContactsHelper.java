package com.jh.contact.model.db;

import com.jh.common.app.application.AppSystem;

/**
 * The newlycontacts table: the last message of each conversation of the logged-in user, one row a conversation.
 */
public class NewlyContactsHelper extends ContactBaseHelper {
	private static NewlyContactsHelper instance;

	private NewlyContactsHelper() {
		super(AppSystem.getInstance().getContext());
	}

	public static synchronized NewlyContactsHelper getInstance() {
		if (instance == null) {
			instance = new NewlyContactsHelper();
		}
		return instance;
	}

	public synchronized void clearDB(String loginUserId) {
		getWritableDatabase().delete("newlycontacts", "logined_userid = ?", new String[] { loginUserId });
	}
}
