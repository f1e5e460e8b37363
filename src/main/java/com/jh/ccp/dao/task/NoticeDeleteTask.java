/*
 * Deletes a notice on the server and reports the outcome to an optional callback. doTask posts the
 * request as JSON to the foreign or regular delete endpoint chosen by CCPAppinit. Unless the reply
 * says it succeeded, it throws JHException with the server's message, or with an empty one when
 * nothing parsed. success and fail both run the base behaviour and then forward to the callback;
 * fail passes along the message text.
 */
package com.jh.ccp.dao.task;

import com.jh.app.util.BaseTask;
import com.jh.ccp.CCPAppinit;
import com.jh.ccp.bean.NoticeDeleteReqDTO;
import com.jh.ccp.bean.NoticePublishResDTO;
import com.jh.ccp.utils.HttpUtils;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;

public class NoticeDeleteTask extends BaseTask {
	private NoticeDeleteReqDTO notice;
	private ITaskCallBack callback;

	public NoticeDeleteTask(NoticeDeleteReqDTO notice, ITaskCallBack callback) {
		this.notice = notice;
		this.callback = callback;
	}

	@Override
	public void doTask() throws JHException {
		try {
			JHHttpClient mWebClient = ContextDTO.getWebClient();
			String requestURL = "";
			if(CCPAppinit.getInstance(AppSystem
					.getInstance().getContext()).isNoticeForeign()){
				requestURL = HttpUtils.SNS_DEL_NOTICE;
			}else{
				requestURL = HttpUtils.DEL_NOTICE;
			}
			
			String requestMessage = GsonUtil.format(notice);
			String resultString = mWebClient.request(requestURL, requestMessage);
			NoticePublishResDTO resDTO = GsonUtil.parseMessage(resultString, NoticePublishResDTO.class);
			if (resDTO == null || !resDTO.isIsSuccess()) {
				throw new JHException(resDTO == null ? "" : resDTO.getMessage());
			}

		} catch (ContextDTO.UnInitiateException e) {
			// An uninitialised client context is reported through fail with an empty message
			// instead of being thrown.
			fail("");
			e.printStackTrace();
		}

	}

	@Override
	public void success() {
		if (callback != null) {
			callback.success();
		}
		super.success();
	}

	@Override
	public void fail(String str) {
		super.fail(str);
		if (callback != null) {
			callback.fail(str);
		}
	}

}
