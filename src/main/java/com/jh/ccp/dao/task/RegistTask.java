/*
 * Registers a user with an invitation code. doTask fills in the app id and the org id from
 * appId.xml, picks an endpoint based on which invite accounts are set, and posts the request.
 * success parses the stored reply into RegistResDTO for the callback.
 */
package com.jh.ccp.dao.task;

import com.jh.app.util.BaseTask;
import com.jh.ccp.bean.RegistReqDTO;
import com.jh.ccp.bean.RegistResDTO;
import com.jh.ccp.utils.HttpUtils;
import com.jh.chatPlatformInterface.model.CCPAppConfig;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;

/**
 * 注册
 */
public class RegistTask extends BaseTask {

	private ITaskCallBack registCallBack;
	private String result;
	/**
	 * This default instance is always replaced by the constructor argument.
	 */
	RegistReqDTO registReqDTO = new RegistReqDTO();

	public RegistTask(RegistReqDTO registReqDTO, ITaskCallBack registCallBack) {
		this.registReqDTO = registReqDTO;
		this.registCallBack = registCallBack;
	}

	@Override
	public void doTask() throws JHException {
		try {
			JHHttpClient client = ContextDTO.getWebClient();
			registReqDTO.setAppId(CCPAppConfig.getAppId());
			registReqDTO.getJoinOrgDto().setOrgId(
					AppSystem.getInstance().readXMLFromAssets(
							"appId.xml", "orgId"));
			String url = "";
			// There are three cases. With no inviter, the code endpoint is used. With an inviter
			// but no invitee, the auto endpoint is used. With both set, failure is reported
			// directly, nothing is sent, and result stays null.
			if (registReqDTO.getInviterAccount() == null) {
				url = HttpUtils.REGISTER_BY_CODE;
			} else if (registReqDTO.getInviteeAccount() != null) {
				if (registCallBack != null) {
					registCallBack.fail("地址不存在");
				}
				return;
			} else {
				url = HttpUtils.REGISTER_BY_CODE_AUTO;
			}
			result = client.request(url, GsonUtil.format(registReqDTO));
		} catch (ContextDTO.UnInitiateException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void fail(String errorMessage) {
		if (registCallBack != null) {
			registCallBack.fail(errorMessage);
		}
	}

	@Override
	public void success() {
		super.success();
		if (registCallBack != null) {
			RegistResDTO resDTO = GsonUtil.fromJson(result, RegistResDTO.class);
			registCallBack.success(resDTO);
		}
	}

}
