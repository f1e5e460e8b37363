/*
 * Logs the user into the organization whose id is read from appId.xml at construction. doTask
 * posts a hand-built JSON body and parses the reply into ReturnInfo. success then either stores
 * the returned context and org id or writes a fallback org id, and reports to the callback in both
 * cases.
 */
package com.jh.ccp.dao.task;

import android.content.Context;

import com.jh.app.util.BaseTask;
import com.jh.ccp.utils.HttpUtils;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.login.SharedPreferencesUtil;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;

import java.io.UnsupportedEncodingException;

/**
 * 组织登录任务
 */
public class OrgLoginTask extends BaseTask {

	private Context context;
	private String OrgId;
	private String contextDtoString;
	private String UserId;
	private ITaskCallBack loginCallBack;
	private String result;
	private ContextDTO.ReturnInfo returnInfo;

	public OrgLoginTask(Context context,String userId, String contextString,
			ITaskCallBack loginCallBack) {
		OrgId = AppSystem.getInstance().readXMLFromAssets("appId.xml", "orgId");
		this.UserId = userId;
		this.contextDtoString = contextString;
		this.loginCallBack = loginCallBack;
		this.context = context;
	}

	@Override
	public void doTask() throws JHException {
		try {
			JHHttpClient client = ContextDTO.getWebClient();
			// The ContextDTO value is appended without quotes, so contextString must already be a
			// JSON object; the two ids go in as quoted strings.
			String req = "{\"OrgId\":\"" + OrgId + "\",\"UserId\":\"" + UserId
					+ "\",\"ContextDTO\":" + contextDtoString + "}";
			result = client.request(HttpUtils.ORGLOGIN, req);
			returnInfo = GsonUtil.parseMessage(result, ContextDTO.ReturnInfo.class);
		} catch (ContextDTO.UnInitiateException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void success() {
		// All storage happens inside this check, so with a null callback neither the context nor
		// the org id is saved.
		if (loginCallBack != null) {
			if (returnInfo != null && returnInfo.isIsSuccess()) {
				try {
					// The raw reply is stored as the context. An UnsupportedEncodingException here
					// skips the org id save and reports failure.
					ContextDTO.setContext(result);
					// The org's posts (publish) carry the id of the org that let the user in; the default id otherwise.
					SharedPreferencesUtil.getInstance().saveOrgId(OrgId);
					loginCallBack.success("成功");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					loginCallBack.fail("请求组织信息失败");
				}
			} else {
				SharedPreferencesUtil.getInstance().saveOrgId("00000000-0000-0000-0000-000000000000");
				loginCallBack.fail("您不是该组织的用户");
			}

		}
	}

	@Override
	public void fail(String errorMessage) {
		if (loginCallBack != null) {
			// The incoming message is ignored; the callback always gets the same fixed text.
			loginCallBack.fail("请求组织信息失败");
		}
	}

}
