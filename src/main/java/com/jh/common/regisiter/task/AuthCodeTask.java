/*
 * Builds the SMS code request from the account and the invitation code, then posts it with the
 * captcha's cookies. doTask stores the status from the answer's Data, or throws JHException on a
 * refusal or an I/O error. success hands the stored status to the callback, and fail passes the
 * error message to the one-argument failed.
 */
package com.jh.common.regisiter.task;

import android.content.Context;

import com.google.gson.JsonObject;
import com.jh.app.util.BaseTask;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.regisiter.bean.ChangeAccountAuthCodeNewDTO;
import com.jh.common.regisiter.callback.resultCallBack;
import com.jh.common.regisiter.view.CaptchaView;
import com.jh.exception.JHException;
import com.jh.util.GsonUtil;

import org.apache.http.Header;

import java.io.IOException;

/**
 * Asks the user service to send an SMS code to a phone number to register it into the org (its
 * invitation code), with the picture captcha. The callback gets the service's status: "200" sent,
 * "400" the account exists already, "201" the number is not invited by the org; a wrong captcha
 * is a failure.
 */
public class AuthCodeTask extends BaseTask {
	private static final String URL = "Pelmedor.AMP.CBC.SV.UserSV.svc/GenAuthCode";
	private final ChangeAccountAuthCodeNewDTO account;
	private final String iweCode;
	private final Header[] cookies;
	private final resultCallBack<Object> callBack;
	/**
	 * Set only by doTask when the service accepts, and read by success.
	 */
	private String status;

	public AuthCodeTask(Context context, ChangeAccountAuthCodeNewDTO account, String iweCode, Header[] cookies,
			resultCallBack<Object> callBack) {
		this.account = account;
		this.iweCode = iweCode;
		this.cookies = cookies;
		this.callBack = callBack;
	}

	@Override
	public void doTask() throws JHException {
		// The DTO is turned into a JSON object so that IWeCode, which the DTO has no field for,
		// can be added beside its own fields.
		JsonObject req = GsonUtil.parseMessage(GsonUtil.format(account), JsonObject.class);
		req.addProperty("IWeCode", iweCode);
		try {
			// Sent with the CaptchaView cookies, so the request names the captcha whose picture
			// the user answered.
			JsonObject answer = GsonUtil.parseMessage(
					CaptchaView.post(AddressConfig.getInstance().getCBCAddress() + URL, req.toString(), cookies),
					JsonObject.class);
			// A refusal is thrown with the service's message, so status stays unset.
			if (!answer.get("IsSuccess").getAsBoolean()) {
				throw new JHException(answer.get("Message").getAsString());
			}
			// Data is the status code as text, for example "400" when the account already exists.
			status = answer.get("Data").getAsString();
		} catch (IOException e) {
			throw new JHException(e);
		}
	}

	@Override
	public void success() {
		// With a null callback the outcome is dropped.
		if (callBack != null) {
			callBack.success(status);
		}
	}

	@Override
	public void fail(String errorMessage) {
		if (callBack != null) {
			callBack.failed(errorMessage);
		}
	}
}
