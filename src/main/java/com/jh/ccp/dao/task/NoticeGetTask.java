/*
 * Base notice-list task. doTask posts noticeListReq as JSON to the foreign or regular notice
 * endpoint, parses the reply into resultList and stores the whole list in NoticeMainDao. success
 * hands resultList to the callback, and fail calls the callback's no-argument fail. Subclasses
 * reuse the protected request, result and callback fields and the success and fail methods, and
 * replace only doTask.
 */
package com.jh.ccp.dao.task;

import com.jh.app.util.BaseTask;
import com.jh.ccp.CCPAppinit;
import com.jh.ccp.bean.NoticeContentDTO;
import com.jh.ccp.bean.NoticeListReqDTO;
import com.jh.ccp.dao.NoticeMainDao;
import com.jh.ccp.utils.HttpUtils;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;

import java.util.List;

/**
 * 加载公告数据
 * 
 * 
 */
public class NoticeGetTask extends BaseTask {
	/**
	 * The request is sent as JSON in doTask; NoticeLoadTask changes it in its constructor before
	 * that.
	 */
	protected NoticeListReqDTO noticeListReq;
	/**
	 * Filled by doTask and read by success; the subclasses assign it in their own doTask.
	 */
	protected List<NoticeContentDTO> resultList;
	protected ITaskCallBack getNoticeCallBack;
	private boolean isForeign;

	public NoticeGetTask(NoticeListReqDTO noticeListReq,
			ITaskCallBack iCallBack) {
		super();
		this.noticeListReq = noticeListReq;
		getNoticeCallBack = iCallBack;
	}

	@Override
	public void doTask() throws JHException {
		try {
			JHHttpClient mWebClient = ContextDTO.getWebClient();

			String requestURL = "";
			isForeign = CCPAppinit.getInstance(AppSystem
					.getInstance().getContext()).isNoticeForeign();
			if (isForeign) {
				requestURL = HttpUtils.SNS_GET_NOTICE;
			} else {
				requestURL = HttpUtils.GET_NOTICE;
			}
			String requestMessage = GsonUtil.format(noticeListReq);

			String resultString = mWebClient.request(requestURL,
					requestMessage);
			resultList = GsonUtil.parseList(resultString,
					NoticeContentDTO.class);

		
			// Unlike the new-notice subclasses, nothing is filtered here; every parsed notice is
			// stored.
			NoticeMainDao.getInstance(getContext()).addNoticeList(resultList,
					isForeign);

		} catch (ContextDTO.UnInitiateException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void success() {
		super.success();
		if (getNoticeCallBack != null) {
			getNoticeCallBack.success(resultList);
		}
	}

	@Override
	public void fail(String str) {
		super.fail(str);
		if (getNoticeCallBack != null) {
			getNoticeCallBack.fail();
		}
	}

}
