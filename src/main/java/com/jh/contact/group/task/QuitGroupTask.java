/*
 * Posts the leave request from doTask, then reports through the optional callback. On success it
 * hands back the square and user ids from the request; on failure it forwards the error text. The
 * server's reply is read as a plain Object and discarded, so nothing from it reaches the callback.
 */
package com.jh.contact.group.task;

import com.jh.app.util.BaseTask;
import com.jh.contact.group.callback.IQuitGroupCallback;
import com.jh.contact.group.model.QuitGroupReq;
import com.jh.contact.util.HttpUtils;
import com.jh.exception.JHException;

/**
 * Leaves a group, or dissolves it when the user owns it (AppSquareUserQuerySV.svc/ExitSquare).
 */
public class QuitGroupTask extends BaseTask {
	private final QuitGroupReq req;
	/**
	 * May stay null, in which case both outcomes pass silently.
	 */
	private IQuitGroupCallback callback;

	public QuitGroupTask(QuitGroupReq req) {
		this.req = req;
	}

	public void setCallback(IQuitGroupCallback callback) {
		this.callback = callback;
	}

	@Override
	public void doTask() throws JHException {
		HttpUtils.request(HttpUtils.getExitSquareURL(), req, Object.class);
	}

	@Override
	public void success() {
		if (callback != null) {
			callback.quitGroupSuccess(req.getSquareId(), req.getUserId());
		}
	}

	@Override
	public void fail(String errorMessage) {
		if (callback != null) {
			callback.quitGroupFail(errorMessage);
		}
	}
}
