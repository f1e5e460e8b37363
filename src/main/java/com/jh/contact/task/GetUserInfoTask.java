/*
 * Fetches one user's name and head icon as a ContactDTO and passes it to the callback, if one was
 * given; on failure the callback receives null.
 */
package com.jh.contact.task;

import com.jh.app.util.BaseTask;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.util.HttpUtils;
import com.jh.exception.JHException;

import java.util.HashMap;
import java.util.Map;

/**
 * The name and head picture of one user (UserSV.svc/GetUserNameIconDTO).
 */
public class GetUserInfoTask extends BaseTask {
	private final String userId;
	private final ICallBack<ContactDTO> callBack;
	private ContactDTO contact;

	public GetUserInfoTask(String userId, ICallBack<ContactDTO> callBack) {
		this.userId = userId;
		this.callBack = callBack;
	}

	@Override
	public void doTask() throws JHException {
		Map<String, String> req = new HashMap<String, String>();
		req.put("userId", userId);
		// Nothing is cached; every run asks the server again.
		contact = HttpUtils.request(HttpUtils.getSingleUserInfoURL(), req, ContactDTO.class);
	}

	@Override
	public void success() {
		if (callBack != null) {
			callBack.success(contact);
		}
	}

	@Override
	public void fail(String errorMessage) {
		if (callBack != null) {
			callBack.fail(null);
		}
	}
}
