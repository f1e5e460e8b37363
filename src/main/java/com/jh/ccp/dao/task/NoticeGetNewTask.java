/*
 * Fetches updated notices as a NoticeGetTask variant, posting noticeListReq to the foreign or
 * regular new-notice endpoint chosen by CCPAppinit. It parses the reply into the inherited
 * resultList, deletes each notice marked invalid from NoticeMainDao, and stores the remaining ones
 * in one batch. The inherited success passes the unfiltered resultList to the callback.
 */
package com.jh.ccp.dao.task;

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

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 获取更新的公告
 * 
 * */

public class NoticeGetNewTask extends NoticeGetTask {
	/**
	 * Set in doTask from CCPAppinit; it picks the endpoint and is passed to addNoticeList along
	 * with the notices.
	 */
	private boolean isForeign;
	public NoticeGetNewTask(NoticeListReqDTO noticeListReq,
			ITaskCallBack iCallBack) {
		super(noticeListReq, iCallBack);
	}

	@Override
	public void doTask() throws JHException {
		try {
			JHHttpClient mWebClient = ContextDTO.getWebClient();
			
			isForeign = CCPAppinit.getInstance(AppSystem
					.getInstance().getContext()).isNoticeForeign();
			String requestURL ="";
			
			 if(isForeign){
				requestURL = HttpUtils.SNS_GET_NOTICE_NEW;
			}else{
				requestURL = HttpUtils.GET_NOTICE_NEW;
			}

			String requestMessage = GsonUtil.format(noticeListReq);
			String resultString = mWebClient.request(requestURL,
					requestMessage);
			resultList = GsonUtil.parseList(resultString,
					NoticeContentDTO.class);
			List<NoticeContentDTO> notices = new ArrayList<NoticeContentDTO>();
			for (NoticeContentDTO notice : resultList) {
				// 失效的公告从本地删除，其余的公告保存到本地
				if (notice.isInvalid()) {
					NoticeMainDao.getInstance(getContext())
							.deleteNotice(notice.getId());

				}
				else {

					notices.add(notice);
				}

			}

			// All valid notices are stored in one batch; an empty list is passed when every notice
			// was invalid.
			NoticeMainDao.getInstance(getContext()).addNoticeList(notices,isForeign);
	

		} catch (ContextDTO.UnInitiateException e) {
			e.printStackTrace();
		}

	}
}
