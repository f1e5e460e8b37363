/*
 * Fetches one notice by id and saves it to NoticeMainDao under the foreign flag given by the
 * caller. The request body is built by hand as a JSON object with a single noticeId string. The
 * parsed NoticeContentDTO is stored inside doTask, so success only has to notify the callback.
 */
package com.jh.ccp.dao.task;

import com.jh.app.util.BaseTask;
import com.jh.ccp.bean.NoticeContentDTO;
import com.jh.ccp.dao.NoticeMainDao;
import com.jh.ccp.utils.HttpUtils;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;

public class NoticeGetByIdTask extends BaseTask {
	private String noticeId;
	private ITaskCallBack callback;
	private boolean isForeign;

	public NoticeGetByIdTask(boolean isForeign, String noticeId,
			ITaskCallBack callback) {
		this.isForeign = isForeign;
		this.noticeId = noticeId;
		this.callback = callback;
	}

	@Override
	public void doTask() throws JHException {

		try {
			JHHttpClient mWebClient = ContextDTO.getWebClient();
			// For id abc the body is {"noticeId":"abc"}.
			String requestMessage = "{" + "\"noticeId\""+ ":" + "\"" +noticeId + "\"" + "}";
			String requestURL = "";
			// Unlike the other notice tasks, the endpoint choice here comes from the constructor
			// argument, not from CCPAppinit.
			if(isForeign){
				requestURL = HttpUtils.SNS_GET_NOTICE_NEW_BY_ID;
			}else{
				requestURL = HttpUtils.GET_NOTICE_NEW_BY_ID;
			}

			String resultString = mWebClient.request(requestURL,
					requestMessage);
			NoticeContentDTO resultDTO = GsonUtil.parseMessage(resultString,
					NoticeContentDTO.class);
			NoticeMainDao.getInstance(getContext()).addNotice(resultDTO, isForeign);
		} catch (ContextDTO.UnInitiateException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void success() {
		super.success();
		if (callback != null) {
			callback.success();
		}
	}

}
