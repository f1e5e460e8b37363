/*
 * Fetches the list of notices the current user has published and caches it. doTask picks the
 * foreign or domestic endpoint from the CCPAppinit flag, parses the reply into a list and writes
 * it through NoticeMainDao. success then hands the same list to the callback.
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
 * 获取自己发布的消息列表
 * @ClassName: UserNoticeGetTask
 */
public class UserNoticeGetTask extends BaseTask
{


	private NoticeListReqDTO noticeListReq;
	private List<NoticeContentDTO> resultList;

	private ITaskCallBack getNoticeCallBack;

	private boolean isForeign;

	/**
	 * Lets the request be swapped before the task runs; doTask uses whichever request is set at
	 * that point.
	 */
	public void setNoticeListReq(NoticeListReqDTO noticeListReq)
	{
		this.noticeListReq = noticeListReq;
	}

	public UserNoticeGetTask(NoticeListReqDTO noticeListReq, ITaskCallBack iCallBack)
	{
		this.noticeListReq = noticeListReq;
		this.getNoticeCallBack = iCallBack;
	}

	@Override
	public void doTask() throws JHException
	{
		try
		{
			JHHttpClient client = ContextDTO.getWebClient();
			isForeign = CCPAppinit.getInstance(AppSystem.getInstance().getContext()).isNoticeForeign();
			String url ;
			if(isForeign){
				url = HttpUtils.SNS_GET_NOTICE_BYUSER;
			}else{
				url = HttpUtils.GET_NOTICE_BYUSER;
			}
			String result = client.request(url, GsonUtil.format(noticeListReq));
			resultList = GsonUtil.parseList(result, NoticeContentDTO.class);
			
			// Because the save happens inside doTask, the cache is written before success runs and
			// the callback sees the list.
			NoticeMainDao.getInstance(getContext()).addNoticeList(resultList, isForeign);
			

		}
		catch (ContextDTO.UnInitiateException e)
		{
			e.printStackTrace();
		}

	}

	@Override
	public void success()
	{
		super.success();
		if (getNoticeCallBack != null)
		{
			getNoticeCallBack.success(resultList);
		}

	}


	@Override
	public void fail(String errorMessage)
	{
		super.fail(errorMessage);
		if (getNoticeCallBack != null)
		{
			// The error message is dropped; the callback gets a no-argument fail.
			getNoticeCallBack.fail();
		}
	}
}
