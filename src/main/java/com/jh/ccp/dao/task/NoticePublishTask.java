/*
 * Publishes a notice to the server and records the outcome locally. doTask picks the foreign or
 * domestic endpoint from the CCPAppinit flag and posts the serialized request. On code 0 it stamps
 * the notice with the server time; any other reply goes to fail. success and fail both store the
 * same notice through NoticeMainDao, with send state 0 or 1, then notify the base class and the
 * callback.
 */
package com.jh.ccp.dao.task;

import com.jh.app.util.BaseTask;
import com.jh.ccp.CCPAppinit;
import com.jh.ccp.bean.NoticeContentDTO;
import com.jh.ccp.bean.NoticeContentReqDTO;
import com.jh.ccp.bean.NoticePublishResDTO;
import com.jh.ccp.dao.NoticeMainDao;
import com.jh.ccp.utils.HttpUtils;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;

import java.util.Date;

/**
 * 发布消息任务
 * @ClassName: NoticePublishTask
 */
public class NoticePublishTask extends BaseTask
{

	private NoticeContentReqDTO noticeReq;

	private NoticePublishResDTO resultDTO;


	private ITaskCallBack noticeCallBack;

	private NoticeContentDTO cusNoticeDto;
	
	//加到服务器返回时间上的偏移量
	private static final int SERVICE_TIME_DIFFERENCE = 2;
	
	/**
	 * Set in doTask and read by success and fail when they call addNotice. If getWebClient throws
	 * first, it is still false.
	 */
	private boolean isForeign;

	public NoticePublishTask(NoticeContentReqDTO noticeReq, ITaskCallBack noticeCallBack)
	{

		this.noticeReq = noticeReq;

		// The notice comes from the request itself, so the time set after a good reply lands on
		// the same object that is stored.
		this.cusNoticeDto = noticeReq.getCusNoticeDto();
		this.noticeCallBack = noticeCallBack;
	}

	@Override
	public void doTask() throws JHException
	{
		try
		{
			JHHttpClient client = ContextDTO.getWebClient();
			client.setRetryTimes(1);
			isForeign = CCPAppinit.getInstance(AppSystem.getInstance().getContext()).isNoticeForeign();
			String url;
			if(isForeign)
			{
				url = HttpUtils.SNS_PUBLISH_NOTICE;
			}else
			{
				url = HttpUtils.PUBLISH_NOTICE;
			}
			String result = client.request(url, GsonUtil.format(noticeReq));
			resultDTO = GsonUtil.fromJson(result, NoticePublishResDTO.class);
			
			if(resultDTO != null && resultDTO.getCode() == 0){
				// Date takes milliseconds, so a server value of 1000 becomes 1002.
				cusNoticeDto.setNoticeTime(new Date(resultDTO.getDate() + SERVICE_TIME_DIFFERENCE));
			}else{
				// A null parse result is reported with an empty message.
				this.fail(resultDTO == null ? "" : resultDTO.getMessage());
			}
		}
		catch (ContextDTO.UnInitiateException e)
		{
			this.fail("");
			e.printStackTrace();
		}
	}
	

	@Override
	public void success()
	{
		cusNoticeDto.setSendState(0);
		NoticeMainDao.getInstance(getContext()).addNotice(cusNoticeDto, isForeign);
		super.success();
		if (noticeCallBack != null)
		{
			noticeCallBack.success();
		}

	}

	@Override
	public void fail(String errorMessage)
	{
		cusNoticeDto.setSendState(1);
		NoticeMainDao.getInstance(getContext()).addNotice(cusNoticeDto, isForeign);
		super.fail(errorMessage);
		if (noticeCallBack != null)
		{
			noticeCallBack.fail(errorMessage);
		}
	}

}
