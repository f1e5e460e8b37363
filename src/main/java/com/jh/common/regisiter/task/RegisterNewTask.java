/*
 * Sends the RegisterReqestDTO through the shared web client and keeps the parsed answer. success
 * calls success with the answer's message when IsSuccess is true, and the two-argument failed with
 * an empty status otherwise. fail uses the one-argument form.
 */
package com.jh.common.regisiter.task;

import android.content.Context;

import com.jh.app.util.BaseTask;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.bean.ContextDTO;
import com.jh.common.regisiter.bean.RegReturnInfoDTO;
import com.jh.common.regisiter.bean.RegisterReqestDTO;
import com.jh.common.regisiter.callback.resultCallBack;
import com.jh.exception.JHException;
import com.jh.util.GsonUtil;

/**
 * Registers a phone number as a user of the app, with its SMS code and password; a refusal comes
 * with the service's message.
 */
public class RegisterNewTask extends BaseTask {
	private static final String URL = "Pelmedor.AMP.CBC.SV.UserSV.svc/Register";
	private final RegisterReqestDTO req;
	private final resultCallBack<String> callBack;
	/**
	 * Filled by doTask; success reads it.
	 */
	private RegReturnInfoDTO answer;

	public RegisterNewTask(Context context, RegisterReqestDTO req, resultCallBack<String> callBack) {
		this.req = req;
		this.callBack = callBack;
	}

	@Override
	public void doTask() throws JHException {
		answer = GsonUtil.parseMessage(ContextDTO.getWebClient().request(
				AddressConfig.getInstance().getCBCAddress() + URL, GsonUtil.format(req)), RegReturnInfoDTO.class);
	}

	@Override
	public void success() {
		if (callBack == null) {
			return;
		}
		// Both outcomes pass Message, so on success the callback gets the service's text, not a
		// status code.
		if (answer.isIsSuccess()) {
			callBack.success(answer.getMessage());
		} else {
			callBack.failed(answer.getMessage(), "");
		}
	}

	@Override
	public void fail(String errorMessage) {
		if (callBack != null) {
			callBack.failed(errorMessage);
		}
	}
}
