/*
 * Sends a like (praise) for a notice and keeps the local NoticePraiseDao record in step. doTask
 * sends only the notice id and supporter id, with no retries, to the foreign or regular endpoint.
 * It calls fail itself when the reply is unsuccessful or missing. success reads the reply code to
 * save or delete the local praise, while fail stores the praise with isSuccess 1 and notifies the
 * callback.
 */
package com.jh.ccp.dao.task;

import com.jh.app.util.BaseTask;
import com.jh.ccp.CCPAppinit;
import com.jh.ccp.bean.NoticePraiseDTO;
import com.jh.ccp.bean.NoticePraiseReq;
import com.jh.ccp.bean.NoticePublishResDTO;
import com.jh.ccp.dao.NoticePraiseDao;
import com.jh.ccp.utils.HttpUtils;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;

public class NoticePraiseTask extends BaseTask {

	private NoticePraiseDTO praise;
	private NoticePublishResDTO resDTO;
	private ITaskCallBack praiseCallBack;

	public NoticePraiseTask(NoticePraiseDTO praise,
			ITaskCallBack praiseCallBack) {
		this.praise = praise;
		this.praiseCallBack = praiseCallBack;
	}

	@Override
	public void doTask() throws JHException {
		try {

			NoticePraiseReq req = new NoticePraiseReq();
			req.setNoticeId(praise.getNoticeId());
			req.setSupport_UId(praise.getSupport_UId());
			JHHttpClient mWebClient = ContextDTO.getWebClient();
			mWebClient.setRetryTimes(0);

			String requestURL = "";
			if (CCPAppinit.getInstance(AppSystem
					.getInstance().getContext()).isNoticeForeign()) {
				requestURL = HttpUtils.SNS_ADD_SUPPORT;
			} else {
				requestURL = HttpUtils.ADD_SUPPORT;
			}
			String requestMessage = GsonUtil.format(req);
			String resultString = mWebClient.request(requestURL,
					requestMessage);
			resDTO = GsonUtil.parseMessage(resultString,
					NoticePublishResDTO.class);
			if (resDTO != null) {
				if (!resDTO.isIsSuccess()) {
					fail(resDTO.getMessage());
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

		if (resDTO != null) {
			// isSuccess is set to 0 on every parsed reply here, before the code is examined.
			praise.setIsSuccess(0);

			// Code 0 with a positive date: the date becomes supportTime, issupport is set to 0 and
			// the praise is saved. Code 0 with a date of 0 or less: issupport is set to 1 and the
			// local record is deleted. Code 1 goes to the callback as fail(1), and any other code
			// changes nothing further.
			if (resDTO.getCode() == 0) {
				if (resDTO.getDate() > 0) {
					praise.setSupportTime(resDTO.getDate());
					praise.setIssupport(0);
					NoticePraiseDao.getInstance(getContext())
							.addNoticePraise(praise);
				} else {
					praise.setIssupport(1);
					NoticePraiseDao.getInstance(getContext())
							.deleteNoticePraise(praise);// 取消点赞时删除本地数据
				}
			} else if (resDTO.getCode() == 1 && praiseCallBack != null) {
				praiseCallBack.fail(resDTO.getCode());
			}
		}

	}

	@Override
	public void fail(String str) {
		super.fail(str);
		// The failed praise is still stored, with isSuccess 1, so the local record holds the
		// failure state.
		praise.setIsSuccess(1);
		NoticePraiseDao.getInstance(getContext()).addNoticePraise(praise);
		if (praiseCallBack != null) {
			praiseCallBack.fail();
		}

	}

}
