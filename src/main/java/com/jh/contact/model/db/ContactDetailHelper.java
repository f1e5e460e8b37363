package com.jh.contact.model.db;

import com.jh.common.app.application.AppSystem;

/**
 * The contactdetail table: every chat message of the logged-in user.
 */
public class ContactDetailHelper extends ContactBaseHelper {
	private static ContactDetailHelper instance;

	private ContactDetailHelper() {
		super(AppSystem.getInstance().getContext());
	}

	public static synchronized ContactDetailHelper getInstance() {
		if (instance == null) {
			instance = new ContactDetailHelper();
		}
		return instance;
	}

	public synchronized void clearDB(String loginUserId) {
		getWritableDatabase().delete("contactdetail", "logined_userid = ?", new String[] { loginUserId });
	}
}
