/*
 * Posts the request to the topic URL and keeps the parsed list in topics; success hands that list
 * to the callback. fail reports null rather than the error text, so the caller only learns that
 * the call failed.
 */
package com.jh.contact.task;

import com.google.gson.reflect.TypeToken;
import com.jh.app.util.BaseTask;
import com.jh.contact.domain.ReqTopicDTO;
import com.jh.contact.domain.ReturnTopicDTO;
import com.jh.contact.util.HttpUtils;
import com.jh.exception.JHException;

import java.util.List;

/**
 * The app's topics, its squares (TopicQuerySV.svc/GetAllFromTopic).
 */
public class GetAllFromTopicTask extends BaseTask {
	private final ReqTopicDTO req;
	private final ICallBack<List<ReturnTopicDTO>> callBack;
	private List<ReturnTopicDTO> topics;

	public GetAllFromTopicTask(ReqTopicDTO req, ICallBack<List<ReturnTopicDTO>> callBack) {
		this.req = req;
		this.callBack = callBack;
	}

	@Override
	public void doTask() throws JHException {
		// The anonymous TypeToken subclass keeps the generic List<ReturnTopicDTO> type that Gson
		// needs to parse a JSON array.
		topics = HttpUtils.request(HttpUtils.getTopicURL(), req, new TypeToken<List<ReturnTopicDTO>>() {
		}.getType());
	}

	@Override
	public void success() {
		callBack.success(topics);
	}

	@Override
	public void fail(String errorMessage) {
		callBack.fail(null);
	}
}
