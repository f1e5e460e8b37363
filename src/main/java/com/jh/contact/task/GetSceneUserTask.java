/*
 * Fetches the users of the scene named in the request, tags each with that scene type, and gives
 * any user without a name the scene's display name before the callback sees the list.
 */
package com.jh.contact.task;

import com.google.gson.reflect.TypeToken;
import com.jh.app.util.BaseTask;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.GetUserInfosReq;
import com.jh.contact.util.HttpUtils;
import com.jh.exception.JHException;

import java.util.List;

/**
 * The users of one scene of the app (AppSceneUserQuerySV.svc/GetSceneUser).
 */
public class GetSceneUserTask extends BaseTask {
	private final GetUserInfosReq req;
	private final String sceneName;
	private final ICallBack<List<ContactDTO>> callBack;
	private List<ContactDTO> users;

	public GetSceneUserTask(GetUserInfosReq req, String sceneName, ICallBack<List<ContactDTO>> callBack) {
		this.req = req;
		this.sceneName = sceneName;
		this.callBack = callBack;
	}

	@Override
	public void doTask() throws JHException {
		users = HttpUtils.request(HttpUtils.getSceneUserURL(), req, new TypeToken<List<ContactDTO>>() {
		}.getType());
		for (ContactDTO user : users) {
			// The scene type comes from the request, so every returned user is tagged with the
			// scene that was asked for.
			user.setSceneType(req.getSceneType());
			// Only a null name is replaced; an empty string is kept as it is.
			if (user.getName() == null) {
				user.setName(sceneName);
			}
		}
	}

	@Override
	public void success() {
		if (callBack != null) {
			callBack.success(users);
		}
	}

	@Override
	public void fail(String errorMessage) {
		if (callBack != null) {
			callBack.fail(null);
		}
	}
}
