/*
 * doTask calls the login service, and a non-null return is the refusal, thrown as the failure.
 * success first notifies the login service and then the callback.
 */
package com.jh.ccp.dao.task;

import android.content.Context;

import com.jh.app.util.BaseTask;
import com.jh.common.login.ILoginService;
import com.jh.exception.JHException;

/**
 * Logs an account in through the login service and tells the components; the callback gets
 * success, or the server's reason as the failure.
 */
public class LoginTask extends BaseTask {
	private final Context context;
	private final String account;
	private final String password;
	private final ITaskCallBack callBack;
	private String refusal;

	public LoginTask(Context context, String account, String password, ITaskCallBack callBack) {
		this.context = context;
		this.account = account;
		this.password = password;
		this.callBack = callBack;
	}

	@Override
	public void doTask() throws JHException {
		// null means the login succeeded. Any other string is the server's reason; it is thrown
		// and reaches fail as the message.
		refusal = ILoginService.getIntance().login(context, account, password);
		if (refusal != null) {
			throw new JHException(refusal);
		}
	}

	@Override
	public void success() {
		ILoginService.getIntance().notifyLogin(context);
		if (callBack != null) {
			callBack.success();
		}
	}

	@Override
	public void fail(String errorMessage) {
		if (callBack != null) {
			// A null message is passed on as "", so the callback's fail(Object) always receives a
			// String.
			callBack.fail(errorMessage == null ? "" : errorMessage);
		}
	}
}
