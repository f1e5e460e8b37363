/*
 * Asks the server for the current user's scene entry and records its status code and scene type in
 * AdvertiseSetting under the user id. The name and head are stored under the service keys or the
 * visitor keys, depending on the status. The parsed SceneUser is what the callback receives.
 */
package com.jh.contact.task;

import com.jh.app.util.BaseTask;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.contact.util.HttpUtils;
import com.jh.exception.JHException;

import java.util.HashMap;
import java.util.Map;

/**
 * The logged-in user's place in the app's scenes (AppSceneUserQuerySV.svc/GetSceneUserInfo): its
 * scene, and whether it serves that scene (status 2) or is a visitor (0). The name and head it
 * shows there are kept for the chat screens.
 */
public class GetSingleSceneUserTask extends BaseTask {
	private final ICallBack<ContactDTO> callBack;
	private SceneUser user;

	/**
	 * A ContactDTO with an added userStatus field, so the status arrives along with the contact
	 * fields; if the response has no status, it stays 0.
	 */
	static class SceneUser extends ContactDTO {
		private static final long serialVersionUID = 1L;
		int userStatus;
	}

	public GetSingleSceneUserTask(ICallBack<ContactDTO> callBack) {
		this.callBack = callBack;
	}

	@Override
	public void doTask() throws JHException {
		String userId = ContextDTO.getCurrentUserId();
		Map<String, String> req = new HashMap<String, String>();
		req.put("appId", AppSystem.getInstance().getAppId());
		req.put("userId", userId);
		user = HttpUtils.request(HttpUtils.getSingleUserSceneInfoURL(), req, SceneUser.class);
		AdvertiseSetting setting = AdvertiseSetting.getInstance();
		setting.setUserStatusCode(userId, user.userStatus);
		setting.setUserSceneType(userId, user.getSceneType());
		// Any status other than 2 is treated as a visitor. For example, status 0 writes the
		// visitor name and head and leaves the service keys unchanged.
		if (user.userStatus == 2) {
			setting.setServiceName(userId, user.getName());
			setting.setServiceHead(userId, user.getUrl());
		} else {
			setting.setVisitorName(userId, user.getName());
			setting.setVisitorHead(userId, user.getUrl());
		}
	}

	@Override
	public void success() {
		// A null callback is allowed; GetUserStatusTask depends on that.
		if (callBack != null) {
			callBack.success(user);
		}
	}

	@Override
	public void fail(String errorMessage) {
		if (callBack != null) {
			callBack.fail(null);
		}
	}
}
