/*
 * Sends a GetAppUserDTO (app, user, page) to the registered-user URL and hands the parsed list to
 * the callback. On failure the callback receives null instead of the error message.
 */
package com.jh.contact.task;

import com.google.gson.reflect.TypeToken;
import com.jh.app.util.BaseTask;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.util.HttpUtils;
import com.jh.exception.JHException;

import java.util.List;

/**
 * One page of the app's registered users (AppOnlineUserQuerySV.svc/GetAppRegisterUser): the
 * visitor's contacts.
 */
public class GetAppUserTask extends BaseTask {
	private final GetAppUserDTO req;
	private final ICallBack<List<ContactDTO>> callBack;
	private List<ContactDTO> users;

	/**
	 * Request body for one page. It has only setters, because code here only fills it and hands it
	 * to HttpUtils.request.
	 */
	public static class GetAppUserDTO {
		private String appId;
		private String userId;
		/**
		 * Defaults to 0 when it is not set.
		 */
		private int pageIndex;

		public void setAppId(String appId) {
			this.appId = appId;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

		public void setPageIndex(int pageIndex) {
			this.pageIndex = pageIndex;
		}
	}

	public GetAppUserTask(GetAppUserDTO req, ICallBack<List<ContactDTO>> callBack) {
		this.req = req;
		this.callBack = callBack;
	}

	@Override
	public void doTask() throws JHException {
		users = HttpUtils.request(HttpUtils.getAppUserURL(), req, new TypeToken<List<ContactDTO>>() {
		}.getType());
	}

	@Override
	public void success() {
		callBack.success(users);
	}

	@Override
	public void fail(String errorMessage) {
		callBack.fail(null);
	}
}
