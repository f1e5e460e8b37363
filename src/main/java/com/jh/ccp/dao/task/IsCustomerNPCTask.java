/*
 * Sends the request as JSON and keeps the parsed answer, whose whole IsNPCResDTO goes to the
 * callback's success. A missing or unsuccessful answer is thrown as a JHException with the
 * server's message. fail passes its message on as it is, with no empty check.
 */
package com.jh.ccp.dao.task;

import com.jh.app.util.BaseTask;
import com.jh.ccp.bean.IsNPCReqDTO;
import com.jh.ccp.bean.IsNPCResDTO;
import com.jh.ccp.utils.HttpUtils;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.util.GsonUtil;

/**
 * Asks whether the user serves the app's customers (an NPC user); the callback gets the answer.
 */
public class IsCustomerNPCTask extends BaseTask {
	private final IsNPCReqDTO req;
	private final ITaskCallBack callBack;
	/**
	 * Assigned in doTask before the check, so it also holds an unsuccessful answer.
	 */
	private IsNPCResDTO res;

	public IsCustomerNPCTask(IsNPCReqDTO req, ITaskCallBack callBack) {
		this.req = req;
		this.callBack = callBack;
	}

	@Override
	public void doTask() throws JHException {
		String answer = ContextDTO.getWebClient().request(HttpUtils.IS_CUSTOMER_NPC, GsonUtil.format(req));
		res = GsonUtil.parseMessage(answer, IsNPCResDTO.class);
		if (res == null || !res.isIsSuccess()) {
			throw new JHException(res == null ? "" : res.getMessage());
		}
	}

	@Override
	public void success() {
		if (callBack != null) {
			callBack.success(res);
		}
	}

	@Override
	public void fail(String errorMessage) {
		if (callBack != null) {
			callBack.fail(errorMessage);
		}
	}
}
