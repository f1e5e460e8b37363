/*
 * Loads notices starting from the first page. The constructor sets the pager to 0 on the caller's
 * own request object before any request is sent.
 */
package com.jh.ccp.dao.task;

import com.jh.ccp.bean.NoticeListReqDTO;

public class NoticeLoadTask extends NoticeGetTask {
	public NoticeLoadTask(NoticeListReqDTO noticeListReq,
			ITaskCallBack iCallBack) {
		super(noticeListReq, iCallBack);
		noticeListReq.getNoticepara().setNoticePager(0);
	}

}
