/*
 * Posts a new notice comment and records its send state locally. doTask takes the local
 * NoticeCommentDTO from the request and sends the request to the foreign or regular add-comment
 * endpoint, with a connect timeout of 10000 and no retries. It then copies the server date onto
 * the comment. success stores the comment as sent when the reply code and date allow it, while
 * fail stores it as unsent and notifies the callback.
 */
package com.jh.ccp.dao.task;

import com.jh.app.util.BaseTask;
import com.jh.ccp.CCPAppinit;
import com.jh.ccp.bean.NoticeCommentDTO;
import com.jh.ccp.bean.NoticeCommentReqDTO;
import com.jh.ccp.bean.NoticePublishResDTO;
import com.jh.ccp.dao.NoticeCommentDao;
import com.jh.ccp.utils.HttpUtils;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;

import java.util.Date;

public class NoticeCommentTask extends BaseTask {

	private NoticeCommentReqDTO commentDTO;
	private NoticeCommentDTO cusCommentDto;
	private ITaskCallBack commentCallBack;
	private NoticePublishResDTO resultDTO;

	public NoticeCommentTask(NoticeCommentReqDTO reqDTO,
			ITaskCallBack commentCallBack) {
		this.commentDTO = reqDTO;
		this.commentCallBack = commentCallBack;

	}

	@Override
	public void doTask() throws JHException {
		try {

			// cusCommentDto is taken before any network step because fail, which doTask may call
			// below, writes this object to the store.
			cusCommentDto = commentDTO.getCusCommentDto();
			JHHttpClient mWebClient = ContextDTO.getWebClient();
			mWebClient.setConnectTimeout(10000);
			mWebClient.setRetryTimes(0);
			
			String requestURL = "";
			if(CCPAppinit.getInstance(AppSystem
					.getInstance().getContext()).isNoticeForeign()){
				requestURL = HttpUtils.SNS_ADD_COMMENT;
			}else{
				requestURL = HttpUtils.ADD_COMMENT;
			}
			
			String requestMessage = GsonUtil.format(commentDTO);
			String resultString = mWebClient.request(requestURL,
					requestMessage);
			resultDTO = GsonUtil.parseMessage(resultString,
					NoticePublishResDTO.class);
			if (resultDTO != null) {
				// A reply whose message is "Delete", in any letter case, leaves the comment's time
				// unchanged; any other reply stamps it with the server date.
				if (!"Delete".equalsIgnoreCase(resultDTO.getMessage())) {
					cusCommentDto.setCometTime(new Date(resultDTO.getDate()));
				}

				// An unsuccessful reply, like a missing one, saves the comment as unsent and calls
				// the callback's fail right here inside doTask.
				if (!resultDTO.isIsSuccess()) {
					fail(resultDTO.getMessage());

				}
			} else {
				fail("");
			}
		} catch (ContextDTO.UnInitiateException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void success() {
		super.success();
		// 通信成功
		if (resultDTO != null) {
			// Only code 0 with a positive server date counts as stored (a resend, with no callback,
			// too); code 1 is passed to the caller as a distinct failure, other codes are ignored.
			if (resultDTO.getCode() == 0 && resultDTO.getDate() > 0) {
				cusCommentDto.setSendState(true);
				NoticeCommentDao.getInstance(getContext()).addNoticeComment(
						cusCommentDto);
				if (commentCallBack != null)
					commentCallBack.success();
			} else if (resultDTO.getCode() == 1 && commentCallBack != null) {
				commentCallBack.fail(resultDTO.getCode());
			}
		}
	}

	@Override
	public void fail(String str) {
		// The comment is written to the local store on every failure, with send state false, so
		// the record is kept rather than dropped.
		cusCommentDto.setSendState(false);
		NoticeCommentDao.getInstance(getContext()).addNoticeComment(
				cusCommentDto);
		
			// 通信异常
			super.fail(str);
			if (commentCallBack != null) {
				commentCallBack.fail();
			}

	}

}
