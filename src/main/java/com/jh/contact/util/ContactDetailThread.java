/*
 * Holds the message given at construction and writes it through the ContactDetailHelper singleton
 * when the task runs.
 */
package com.jh.contact.util;

import com.jh.app.util.BaseTask;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.exception.JHException;

/**
 * Stores one chat message in the contactdetail table, off the main thread.
 */
public class ContactDetailThread extends BaseTask {
	/**
	 * Final, so a task always stores the message it was built with.
	 */
	private final ChatMsgEntity entity;

	public ContactDetailThread(ChatMsgEntity entity) {
		this.entity = entity;
	}

	@Override
	public void doTask() throws JHException {
		ContactDetailHelper.getInstance().insert(entity);
	}
}
