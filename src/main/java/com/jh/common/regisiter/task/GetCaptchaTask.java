/*
 * Posts the code request with the captcha's cookies. Unlike AuthCodeTask, it keeps a refusal
 * instead of throwing it, and success sorts the outcome. An accepted request gives success("200"),
 * a wrong captcha gives the one-argument failed, and any other refusal gives the two-argument
 * failed with an empty status. I/O errors are wrapped in JHException, and fail also uses the
 * two-argument form.
 */
package com.jh.common.regisiter.task;

import android.content.Context;

import com.google.gson.JsonObject;
import com.jh.app.util.BaseTask;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.regisiter.bean.SecurityCodeReqestDTO;
import com.jh.common.regisiter.callback.resultCallBack;
import com.jh.common.regisiter.view.CaptchaView;
import com.jh.exception.JHException;
import com.jh.util.GsonUtil;

import org.apache.http.Header;

import java.io.IOException;

/**
 * Asks the user service to send an SMS code to a phone number to register it as a user of the app,
 * with the picture captcha. A wrong captcha is a failure; another refusal comes with its message.
 */
public class GetCaptchaTask extends BaseTask {
	private static final String URL = "Pelmedor.AMP.CBC.SV.UserSV.svc/GenSecurityCode";
	private final Header[] cookies;
	private final SecurityCodeReqestDTO req;
	private final resultCallBack<String> callBack;
	/**
	 * Null when the service accepted; otherwise the service's refusal message.
	 */
	private String refusal;

	public GetCaptchaTask(Header[] cookies, Context context, SecurityCodeReqestDTO req, resultCallBack<String> callBack) {
		this.cookies = cookies;
		this.req = req;
		this.callBack = callBack;
	}

	@Override
	public void doTask() throws JHException {
		try {
			JsonObject answer = GsonUtil.parseMessage(
					CaptchaView.post(AddressConfig.getInstance().getCBCAddress() + URL, GsonUtil.format(req), cookies),
					JsonObject.class);
			if (!answer.get("IsSuccess").getAsBoolean()) {
				refusal = answer.get("Message").getAsString();
			}
		} catch (IOException e) {
			throw new JHException(e);
		}
	}

	@Override
	public void success() {
		if (callBack == null) {
			return;
		}
		// A null refusal means IsSuccess was true, so the fixed "200" is reported as the status.
		if (refusal == null) {
			callBack.success("200");
		} else if (refusal.equals(RegisterTask.WRONG_CAPTCHA)) {
			callBack.failed(refusal);
		} else {
			callBack.failed(refusal, "");
		}
	}

	@Override
	public void fail(String errorMessage) {
		if (callBack != null) {
			callBack.failed(errorMessage, "");
		}
	}
}
