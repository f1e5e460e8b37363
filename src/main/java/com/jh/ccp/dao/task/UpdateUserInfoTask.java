/*
 * Sends the employee info as JSON to the update endpoint and parses the reply. The callback is
 * told only whether the task succeeded.
 */
package com.jh.ccp.dao.task;

import com.jh.app.util.BaseTask;
import com.jh.ccp.bean.ReqUserInfoDTO;
import com.jh.ccp.bean.UpdataUserInfoRes;
import com.jh.ccp.utils.HttpUtils;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;

/**
 * 更新员工信息
 */
public class UpdateUserInfoTask extends BaseTask {

	private ReqUserInfoDTO userInfoDTO;
	private ITaskCallBack iCallBack;
	private UpdataUserInfoRes res;

	public UpdateUserInfoTask(ReqUserInfoDTO userInfoDTO,
			ITaskCallBack iCallBack) {
		this.userInfoDTO = userInfoDTO;
		this.iCallBack = iCallBack;
	}

	@Override
	public void doTask() throws JHException {
		try {
			JHHttpClient client = ContextDTO.getWebClient();
			String result = client.request(HttpUtils.UPDATE_EMPLOYEE_INFO,
					GsonUtil.format(userInfoDTO));
			res = GsonUtil.parseMessage(result, UpdataUserInfoRes.class);
		} catch (ContextDTO.UnInitiateException e) {
			e.printStackTrace();
			// Rethrown as JHException so the failure leaves doTask rather than ending silently.
			throw new JHException(e);
		}

	}

	@Override
	public void success() {
		// The callback is notified before the base class, the reverse of the order in
		// fail(JHException).
		if (iCallBack != null) {
			iCallBack.success();
		}
		super.success();
	}

	@Override
	public void fail(String errorMessage) {
		// Unlike the exception overload, this one does not call super.fail.
		if (iCallBack != null) {
			iCallBack.fail();
		}
	}

	@Override
	public void fail(JHException e) {
		super.fail(e);
		if (iCallBack != null) {
			iCallBack.fail();
		}
	}
}
