/*
 * Deletes a notice comment on the server and then mirrors the result in the local NoticeCommentDao
 * store. doTask first reads the local comment by id, then picks the foreign (SNS) or regular
 * delete endpoint from CCPAppinit. It posts the request as JSON and throws JHException when the
 * reply is missing or unsuccessful. success removes the local record; fail writes the saved copy
 * back with its send state set to false and notifies the callback.
 */
package com.jh.ccp.dao.task;

import com.jh.app.util.BaseTask;
import com.jh.ccp.CCPAppinit;
import com.jh.ccp.bean.NoticeCommentDTO;
import com.jh.ccp.bean.NoticeCommentDeleteReqDTO;
import com.jh.ccp.bean.NoticeCommentDeleteResDTO;
import com.jh.ccp.dao.NoticeCommentDao;
import com.jh.ccp.utils.HttpUtils;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;

public class NoticCommentDeleteTask extends BaseTask {

	private NoticeCommentDeleteReqDTO deleteReqDTO;
	private ITaskCallBack deleteCallBack;
	private NoticeCommentDeleteResDTO deleteResDTO;
	
	private NoticeCommentDTO noticeCommentDTO;
	
	public NoticCommentDeleteTask(NoticeCommentDeleteReqDTO reqDTO, ITaskCallBack deleteCallBack) {
		deleteReqDTO = reqDTO;
		this.deleteCallBack = deleteCallBack;

	}
	
	@Override
	public void doTask() throws JHException {
		try {
			// The local copy is read before the request so that fail can still write it back if
			// the server call goes wrong.
			noticeCommentDTO = NoticeCommentDao.getInstance(getContext()).getNoticeComment(deleteReqDTO.getCometid());
			
			JHHttpClient mWebClient = ContextDTO.getWebClient();
			String requestURL = "";
			if(CCPAppinit.getInstance(AppSystem
					.getInstance().getContext()).isNoticeForeign()){
				requestURL = HttpUtils.SNS_DEL_COMMENT;
			}else{
				requestURL = HttpUtils.DEL_COMMENT;
			}
			String requestMessage = GsonUtil.format(deleteReqDTO);
			String resultString = mWebClient.request(requestURL,
					requestMessage);
			deleteResDTO = GsonUtil.parseMessage(resultString, NoticeCommentDeleteResDTO.class);
			// A null reply gives an empty message; otherwise the server's own message becomes the
			// exception text.
			if (deleteResDTO == null || !deleteResDTO.isIsSuccess()) {
				throw new JHException(deleteResDTO == null ? "" : deleteResDTO.getMessage());
			}
			
		} catch (ContextDTO.UnInitiateException e) {
			// An uninitialised client context is reported directly through fail with an empty
			// message instead of being thrown.
			fail("");
			e.printStackTrace();
		}
		 

	}
	
	@Override
	public void fail(String str) {
		super.fail(str);
		// noticeCommentDTO is null if the comment was not found locally or fail runs before doTask
		// reaches that read; nothing is then written back.
		if(noticeCommentDTO!=null){
			noticeCommentDTO.setSendState(false);
			NoticeCommentDao.getInstance(getContext()).addNoticeComment(noticeCommentDTO);
		}
		if(deleteCallBack!=null)
			deleteCallBack.fail();
	}
	
	@Override
	public void success() {
		// The local copy is removed only after the server has answered the delete with success.
		NoticeCommentDao.getInstance(getContext()).deleteNoticeComment(deleteReqDTO.getCometid());
		super.success();
	}
	
	
	

}
