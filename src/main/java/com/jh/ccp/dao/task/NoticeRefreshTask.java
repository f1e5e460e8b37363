/*
 * Refreshes the notice list by reusing NoticeGetTask with the request's page number forced to 1.
 */
package com.jh.ccp.dao.task;

import com.jh.ccp.bean.NoticeListReqDTO;

/**
 * 刷新消息任务
 * @ClassName: NoticeRefreshTask
 */
public class NoticeRefreshTask extends NoticeGetTask{

	public NoticeRefreshTask(NoticeListReqDTO noticeListReq,
			ITaskCallBack iCallBack) {
		super(noticeListReq, iCallBack);
		noticeListReq.getNoticepara().setNoticePager(1);
	}

}
