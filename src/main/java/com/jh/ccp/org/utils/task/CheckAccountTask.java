/*
 * Asks the server for the status of a login account identified by phone number. The callback is
 * supplied after construction through setCallback. doTask posts the account under the key phone to
 * HttpUtils.CHECK_ACCOUNT and keeps the parsed CheckAccountRes, which success and fail both hand
 * to the callback.
 */
package com.jh.ccp.org.utils.task;

import com.jh.app.util.BaseTask;
import com.jh.ccp.org.model.CheckAccountRes;
import com.jh.ccp.org.utils.callback.ICheckAccountCallback;
import com.jh.ccp.utils.HttpUtils;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 *  描述   判断用户登录账号状态
 *  
 */
public class CheckAccountTask extends BaseTask{
	private String account;
	private CheckAccountRes res;
	private String url = HttpUtils.CHECK_ACCOUNT;
	private ICheckAccountCallback callback;
	
	public ICheckAccountCallback getCallback() {
		return callback;
	}

	public void setCallback(ICheckAccountCallback callback) {
		this.callback = callback;
	}

	public CheckAccountTask(String account){
		this.account = account;
	}
	
	@Override
	public void doTask() throws JHException {
		try {
			JHHttpClient jhHttpClient = ContextDTO.getWebClient();
			jhHttpClient.setConnectTimeout(10 * 1000);// 超时单位以毫秒为单位
			jhHttpClient.setRetryTimes(1);
			Map<String, String> reqs = new HashMap<String, String>();
			// The account string is sent as the phone field, so callers pass the phone number
			// here.
			reqs.put("phone", this.account);
			String json = jhHttpClient.request(this.url,
					GsonUtil.toJson(reqs));
			this.res = GsonUtil.parseMessage(json,
					CheckAccountRes.class);
		} catch (ContextDTO.UnInitiateException e) {
			// An uninitiated web client is only printed, not rethrown, so doTask returns normally
			// with res left null.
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
	/**
	 * A null callback, as when setCallback was never called, is skipped.
	 */
	private void callback(){
		if(this.callback!=null){
			this.callback.getUserAccountInfo(this.res);
		}
	}
}
