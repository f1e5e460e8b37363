/*
 * Sends appId and userId as a map to the square URL, parses a list of SquareDTO into squares, and
 * hands the list to the callback in success. fail passes null and drops the error text. Nothing is
 * written to the database here.
 */
package com.jh.contact.task;

import com.google.gson.reflect.TypeToken;
import com.jh.app.util.BaseTask;
import com.jh.contact.domain.SquareDTO;
import com.jh.contact.util.HttpUtils;
import com.jh.exception.JHException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The squares and groups the user is in (AppContactQuerySV.svc/GetAllFromContact).
 */
public class GetAllSqareTask extends BaseTask {
	private final String appId;
	private final String userId;
	private final ICallBack<List<SquareDTO>> callBack;
	/**
	 * Filled by doTask and read by success.
	 */
	private List<SquareDTO> squares;

	public GetAllSqareTask(String appId, String userId, ICallBack<List<SquareDTO>> callBack) {
		this.appId = appId;
		this.userId = userId;
		this.callBack = callBack;
	}

	@Override
	public void doTask() throws JHException {
		Map<String, String> req = new HashMap<String, String>();
		req.put("appId", appId);
		req.put("userId", userId);
		squares = HttpUtils.request(HttpUtils.getCollectedSquareURL(), req, new TypeToken<List<SquareDTO>>() {
		}.getType());
	}

	@Override
	public void success() {
		callBack.success(squares);
	}

	@Override
	public void fail(String errorMessage) {
		callBack.fail(null);
	}
}
