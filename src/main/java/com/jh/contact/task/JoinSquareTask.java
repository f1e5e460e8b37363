/*
 * Posts the user and square ids to the join URL, ignoring the response body, then marks the square
 * as joined for that user in AdvertiseSetting. Both callback paths receive the square id, so a
 * caller can tell which join finished.
 */
package com.jh.contact.task;

import com.jh.app.util.BaseTask;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.contact.util.HttpUtils;
import com.jh.exception.JHException;

import java.util.HashMap;
import java.util.Map;

/**
 * Joins the user to a square, so that its messages reach the user (AppContactQuerySV.svc/AddToContact).
 */
public class JoinSquareTask extends BaseTask {
	private final String userId;
	private final String squareId;
	private final ICallBack<String> callBack;

	public JoinSquareTask(String userId, String squareId, ICallBack<String> callBack) {
		this.userId = userId;
		this.squareId = squareId;
		this.callBack = callBack;
	}

	@Override
	public void doTask() throws JHException {
		Map<String, String> req = new HashMap<String, String>();
		req.put("userId", userId);
		req.put("squareId", squareId);
		HttpUtils.request(HttpUtils.getCollectSquareURL(), req, Object.class);
		// Reached only if the request did not throw, so the local joined flag is set only after
		// the server call returns.
		AdvertiseSetting.getInstance().setJoinedSquare(userId, squareId, true);
	}

	@Override
	public void success() {
		if (callBack != null) {
			callBack.success(squareId);
		}
	}

	@Override
	public void fail(String errorMessage) {
		if (callBack != null) {
			callBack.fail(squareId);
		}
	}
}
