/*
 * Reads the owner's scene type from AdvertiseSetting, lists the owner's conversations in that
 * scene with user status 0, and deletes each conversation row together with its messages.
 */
package com.jh.contact.task;

import android.content.Context;

import com.jh.app.util.BaseTask;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.contact.model.db.NewlyContactsHelper;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.exception.JHException;

import java.util.List;

/**
 * Deletes the customer-service assistant's conversations (the visitors of the scene the user
 * serves) with their messages.
 */
public class DeleteNewlyContactsTask extends BaseTask {
	private final String ownerId;

	public DeleteNewlyContactsTask(Context context, String ownerId, int userCode) {
		this.ownerId = ownerId;
	}

	@Override
	public void doTask() throws JHException {
		String sceneType = AdvertiseSetting.getInstance().getUserSceneType(ownerId);
		List<NewlyContactsDto> rows = NewlyContactsHelper.getInstance().query(ownerId, sceneType, 0);
		for (NewlyContactsDto row : rows) {
			// Both stores are cleared per row with the same key (owner, other side, scene, status
			// 0), so a deleted conversation leaves no messages behind.
			NewlyContactsHelper.getInstance().deleteContact(ownerId, row.getOthersideuserid(), sceneType, 0);
			ContactDetailHelper.getInstance().deleteContact(ownerId, row.getOthersideuserid(), sceneType, 0);
		}
	}
}
