/*
 * Sends the PreUserRegDTO through the shared web client and hands the whole parsed
 * RegReturnInfoDTO to success, leaving the caller to check IsSuccess. fail passes the error
 * message. GetCaptchaTask compares refusals against the WRONG_CAPTCHA constant defined here.
 */
package com.jh.common.regisiter.task;

import android.content.Context;

import com.jh.app.util.BaseTask;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.bean.ContextDTO;
import com.jh.common.regisiter.bean.PreUserRegDTO;
import com.jh.common.regisiter.bean.RegReturnInfoDTO;
import com.jh.common.regisiter.callback.resultCallBack;
import com.jh.exception.JHException;
import com.jh.util.GsonUtil;

/**
 * Registers a phone number invited by the org, with its SMS code and password; the callback gets
 * the service's answer.
 */
public class RegisterTask extends BaseTask {
	/** The service's refusal of a wrong picture captcha. */
	public static final String WRONG_CAPTCHA = "图形验证码不正确";
	private static final String URL = "Pelmedor.AMP.CBC.SV.UserSV.svc/PreUserReg";
	private final PreUserRegDTO user;
	private final resultCallBack<Object> callBack;
	/**
	 * Filled by doTask and handed unchanged to the callback.
	 */
	private RegReturnInfoDTO answer;

	public RegisterTask(Context context, PreUserRegDTO user, resultCallBack<Object> callBack) {
		this.user = user;
		this.callBack = callBack;
	}

	@Override
	public void doTask() throws JHException {
		answer = GsonUtil.parseMessage(ContextDTO.getWebClient().request(
				AddressConfig.getInstance().getCBCAddress() + URL, GsonUtil.format(user)), RegReturnInfoDTO.class);
	}

	@Override
	public void success() {
		if (callBack != null) {
			// The answer is passed on even when IsSuccess is false, so a refusal arrives through
			// success, not failed.
			callBack.success(answer);
		}
	}

	@Override
	public void fail(String errorMessage) {
		if (callBack != null) {
			callBack.failed(errorMessage);
		}
	}
}
