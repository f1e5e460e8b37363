/*
 * Fetches the users of every scene of the current app and saves them through
 * ContactDBHelper.insertAll. There is no callback, so the results are seen only through the
 * database.
 */
package com.jh.contact.task;

import com.google.gson.reflect.TypeToken;
import com.jh.app.util.BaseTask;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.model.db.ContactDBHelper;
import com.jh.contact.util.HttpUtils;
import com.jh.exception.JHException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The users of every scene of the app (AppSceneUserQuerySV.svc/GetAppSceneUser), stored as the
 * logged-in user's contacts.
 */
public class GetAllSceneUserTask extends BaseTask {

	@Override
	public void doTask() throws JHException {
		Map<String, String> req = new HashMap<String, String>();
		req.put("appId", AppSystem.getInstance().getAppId());
		List<ContactDTO> users = HttpUtils.request(HttpUtils.getAllSceneUserURL(), req,
				new TypeToken<List<ContactDTO>>() {
				}.getType());
		// The user id is read when the task runs, not when it is built, so the rows go to whoever
		// is logged in at that moment.
		ContactDBHelper.getInstance().insertAll(ContextDTO.getCurrentUserId(), users);
	}
}
