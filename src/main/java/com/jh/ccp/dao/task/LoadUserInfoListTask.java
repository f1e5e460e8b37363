/*
 * Fetches the org's users, using the org id from appId.xml, and hands them to
 * UserInfoDao.addUserInfo. A false return from addUserInfo is turned into a JHException so the
 * task takes its failure path. The callback hears either success or a bare fail, never the reason.
 */
package com.jh.ccp.dao.task;

import android.content.Context;

import com.google.gson.JsonObject;
import com.jh.app.util.BaseTask;
import com.jh.ccp.bean.UserInfoDTO;
import com.jh.ccp.dao.UserInfoDao;
import com.jh.ccp.utils.HttpUtils;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.util.GsonUtil;

import java.util.List;

/**
 * Loads the org's users from the server into the local user table.
 */
public class LoadUserInfoListTask extends BaseTask {
	private final Context context;
	private final ITaskCallBack callBack;

	public LoadUserInfoListTask(Context context, ITaskCallBack callBack) {
		this.context = context;
		this.callBack = callBack;
	}

	@Override
	public void doTask() throws JHException {
		JsonObject req = new JsonObject();
		req.addProperty("OrgId", AppSystem.getInstance().readXMLFromAssets("appId.xml", "orgId"));
		String answer = ContextDTO.getWebClient().request(HttpUtils.GET_USER_LIST, req.toString());
		List<UserInfoDTO> users = GsonUtil.parseList(
				GsonUtil.parseMessage(answer, JsonObject.class).get("Data").toString(), UserInfoDTO.class);
		// addUserInfo reports failure by returning false rather than by throwing, so without this
		// check an unsaved list would be treated as success.
		if (!UserInfoDao.getInstance(context).addUserInfo(users)) {
			throw new JHException("users not saved");
		}
	}

	@Override
	public void success() {
		if (callBack != null) {
			callBack.success();
		}
	}

	@Override
	public void fail(String errorMessage) {
		// The error message is dropped, so callers get the no-argument fail.
		if (callBack != null) {
			callBack.fail();
		}
	}
}
