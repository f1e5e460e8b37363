/*
 * Fetches the administrators of the organisation named in the app's assets and reports them as one
 * comma-separated string. The constructor reads orgId from appId.xml. doTask posts it with code
 * Admin to HttpUtils.GET_ADMINISTRATOR and flattens the returned list. success and fail both pass
 * that string to the callback.
 */
package com.jh.ccp.org.utils.task;

import com.jh.app.util.BaseTask;
import com.jh.ccp.org.utils.callback.IGetAppAdministartorCallback;
import com.jh.ccp.utils.HttpUtils;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  描述  获取应用管理者列表
 * 
 */
public class GetAppAdministratorTask extends BaseTask {
	private String orgid;

	private String url = HttpUtils.GET_ADMINISTRATOR;

	private IGetAppAdministartorCallback callback;

	private String listStr;

	public GetAppAdministratorTask(IGetAppAdministartorCallback callback) {
		this.callback = callback;
		// Read once at construction and reused by every run of doTask.
		this.orgid= AppSystem.getInstance().readXMLFromAssets("appId.xml", "orgId");
	}

	@Override
	public void doTask() throws JHException {
		try {
			JHHttpClient jhHttpClient = ContextDTO.getWebClient();
			jhHttpClient.setConnectTimeout(10 * 1000);// 超时单位以毫秒为单位
			jhHttpClient.setRetryTimes(1);
			Map<String, String> reqs = new HashMap<String, String>();
			reqs.put("orgId", orgid);
			reqs.put("code", "Admin");
			String json = jhHttpClient.request(this.url,
					GsonUtil.toJson(reqs));
			List<String> list = GsonUtil.parseList(json, String.class);
			if(list != null && list.size()>0){
				// Flattens the list: [a, b] becomes "a, b" once the brackets are dropped, then
				// "a,b" once every space is removed, including spaces inside an entry.
				listStr = list.toString();
				listStr = listStr.substring(1, listStr.length()-1);
				listStr = listStr.replaceAll(" ", "");
			}
		} catch (Exception e) {
			// Every exception, from the network or from parsing, is printed and swallowed, so
			// listStr stays null, as it also does for a null or empty list.
			e.printStackTrace();
		}
	}

	@Override
	public void fail(String errorMessage) {
		super.fail(errorMessage);
		callback();
	}

	@Override
	public void success() {
		super.success();
		callback();
	}

	private void callback() {
		if (this.callback != null) {
			this.callback.getAdministratorList(listStr);
		}
	}
}
