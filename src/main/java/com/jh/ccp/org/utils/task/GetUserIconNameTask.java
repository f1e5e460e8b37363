/*
 * Looks up a user's name and icon by user id. doTask posts the userId to HttpUtils.GET_USER_INFO
 * and keeps the parsed UserNameIconDTO. success and fail both give that object to the callback.
 */
package com.jh.ccp.org.utils.task;

import com.jh.app.util.BaseTask;
import com.jh.ccp.org.model.UserNameIconDTO;
import com.jh.ccp.org.utils.callback.IGetUserNameIconCallback;
import com.jh.ccp.utils.HttpUtils;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;

import java.util.HashMap;
import java.util.Map;

public class GetUserIconNameTask extends BaseTask {
	private String userId;

	private IGetUserNameIconCallback callback;
	private UserNameIconDTO res;
	private String url = HttpUtils.GET_USER_INFO;

	public GetUserIconNameTask(String userId, IGetUserNameIconCallback callback) {
		this.userId = userId;
		this.callback = callback;
	}

	@Override
	public void doTask() throws JHException {
		try {
			JHHttpClient jhHttpClient = ContextDTO.getWebClient();
			jhHttpClient.setConnectTimeout(10 * 1000);// 超时单位以毫秒为单位
			jhHttpClient.setRetryTimes(1);
			Map<String, String> reqs = new HashMap<String, String>();
			reqs.put("userId", this.userId);
			String json = jhHttpClient.request(this.url,
					GsonUtil.toJson(reqs));
			this.res = GsonUtil.parseMessage(json,
					UserNameIconDTO.class);
		} catch (ContextDTO.UnInitiateException e) {
			// An uninitiated client is printed and swallowed, so doTask returns normally with res
			// null.
			e.printStackTrace();
		}
	}

	@Override
	public void fail(String errorMessage) {
		callback();
	}

	@Override
	public void success() {
		super.success();
		callback();
	}

	/**
	 * The callback is optional; when set, it gets res, or null if the request produced no result.
	 */
	private void callback() {
		if (this.callback != null) {
			this.callback.getUserNameIcon(this.res);
		}
	}

}
