/*
 * Runs as a BaseTask. doTask posts the feature as JSON, parses the reply and keeps the org user,
 * and success then hands that user to the callback. An unusable reply is thrown as a JHException
 * carrying the server's message. fail passes a non-empty message on and otherwise calls the
 * no-argument fail.
 */
package com.jh.ccp.dao.task;

import com.jh.app.util.BaseTask;
import com.jh.ccp.bean.HasFeatureDTO;
import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.ccp.utils.HttpUtils;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.util.GsonUtil;

/**
 * Asks the org for the employee's details (department, position, whether the user may add
 * employees); the callback gets the org user, or the server's reason.
 */
public class CheckEmployeeManageTask extends BaseTask {
	private final HasFeatureDTO feature;
	private final ITaskCallBack callBack;
	/**
	 * Set only by a successful doTask and read by success().
	 */
	private OrgUserInfoDTO orgUser;

	public CheckEmployeeManageTask(HasFeatureDTO feature, ITaskCallBack callBack) {
		this.feature = feature;
		this.callBack = callBack;
	}

	/** The answer: the org user in Data. */
	static class Result {
		boolean IsSuccess;
		String Message;
		OrgUserInfoDTO Data;
	}

	@Override
	public void doTask() throws JHException {
		String answer = ContextDTO.getWebClient().request(HttpUtils.CHECK_EMPLOYEE_MANAGE, GsonUtil.format(feature));
		Result result = GsonUtil.parseMessage(answer, Result.class);
		// A null reply, a reply marked unsuccessful, or a success without Data all count as
		// failure. For example, a null reply throws with "", and fail then uses callBack.fail()
		// with no argument.
		if (result == null || !result.IsSuccess || result.Data == null) {
			throw new JHException(result == null ? "" : result.Message);
		}
		orgUser = result.Data;
	}

	@Override
	public void success() {
		if (callBack != null) {
			callBack.success(orgUser);
		}
	}

	@Override
	public void fail(String errorMessage) {
		if (callBack == null) {
			return;
		}
		// An empty message leaves no reason to show, so the no-argument overload is chosen.
		if (errorMessage == null || errorMessage.length() == 0) {
			callBack.fail();
		} else {
			callBack.fail(errorMessage);
		}
	}
}
