/*
 * Lists the owner's customer-service conversations with queryCS, then deletes each row and its
 * messages using status 1 and the scene stored on that row, so every scene is covered.
 */
package com.jh.contact.task;

import com.jh.app.util.BaseTask;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.contact.model.db.NewlyContactsHelper;
import com.jh.exception.JHException;

/**
 * Deletes the user's conversations with customer service, with their messages.
 */
public class DeleteServiceNewlyContactsTask extends BaseTask {
	private final String ownerId;

	public DeleteServiceNewlyContactsTask(String ownerId) {
		this.ownerId = ownerId;
	}

	@Override
	public void doTask() throws JHException {
		for (NewlyContactsDto row : NewlyContactsHelper.getInstance().queryCS(ownerId)) {
			NewlyContactsHelper.getInstance().deleteContact(ownerId, row.getOthersideuserid(), row.getSceneType(), 1);
			ContactDetailHelper.getInstance().deleteContact(ownerId, row.getOthersideuserid(), row.getSceneType(), 1);
		}
	}
}
