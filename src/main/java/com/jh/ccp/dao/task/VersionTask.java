/*
 * Asks the server for version information and passes the parsed VersionRes to the callback on both
 * success and failure.
 */
package com.jh.ccp.dao.task;

import com.jh.app.util.BaseTask;
import com.jh.ccp.bean.ReqVersionDTO;
import com.jh.ccp.bean.VersionRes;
import com.jh.ccp.utils.HttpUtils;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;

/**
 * 版本管理
 */
public class VersionTask extends BaseTask {

	private ReqVersionDTO versionDTO;
	private ITaskCallBack iCallBack;
	private VersionRes res;

	public VersionTask(ReqVersionDTO versionDTO, ITaskCallBack iCallBack) {
		this.versionDTO = versionDTO;
		this.iCallBack = iCallBack;
	}

	@Override
	public void doTask() throws JHException {
		try {
			JHHttpClient client = ContextDTO.getWebClient();
			String result = client.request(HttpUtils.VERSION_UPDATE,
					GsonUtil.format(versionDTO));
			// If getWebClient throws, res stays null, and that null is what either callback then
			// receives.
			res = GsonUtil.parseMessage(result, VersionRes.class);
		} catch (ContextDTO.UnInitiateException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void success() {
		if (iCallBack != null) {
			iCallBack.success(res);
		}
		super.success();
	}

	@Override
	public void fail(String errorMessage) {
		if (iCallBack != null) {
			// The reply object, possibly null, is passed instead of the message, and super.fail is
			// not called.
			iCallBack.fail(res);
		}
	}

}
