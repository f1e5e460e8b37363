/*
 * Removes a conversation from both stores: first the conversation row through NewlyContactsHelper,
 * then its messages through ContactDetailHelper. Both use the same user, other side, scene and
 * status. The single instance is built when the class loads.
 */
package com.jh.contact.service;

import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.contact.model.db.NewlyContactsHelper;

/**
 * The contact component's own service: deletes a conversation with a user, its row and its
 * messages.
 */
public class ContactComponentService implements IContactComponentService {
	private static final ContactComponentService instance = new ContactComponentService();

	public static ContactComponentService getInstance() {
		return instance;
	}

	public void deleteContact(String loginUserId, String userAppId, String fromId, String sceneType, int userStatus) {
		NewlyContactsHelper.getInstance().deleteContact(loginUserId, fromId, sceneType, userStatus);
		ContactDetailHelper.getInstance().deleteContact(loginUserId, fromId, sceneType, userStatus);
	}
}
