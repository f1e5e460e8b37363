/*
 * Background task that checks an organization user against a remote service. doTask posts the
 * CheckOrgUserDto as JSON to the CheckOrgUser endpoint under the "EBCAddress" base address and
 * parses the reply into resultDto. success and fail then pass the outcome to the optional
 * callback, so success depends on doTask having filled resultDto.
 */
package com.jh.common.login;

import com.jh.app.util.BaseTask;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.bean.ContextDTO;
import com.jh.common.login.bean.CheckOrgUserDto;
import com.jh.common.login.callback.ICallBack;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;

public class CheckOrgUserTask extends BaseTask {
	private CheckOrgUserDto dto;
	/**
	 * Raw response text, kept only so it can be parsed on the next line of doTask.
	 */
	private String result;
	private ICallBack<String> callBack;
	private ResultDTO resultDto;


	public CheckOrgUserTask(CheckOrgUserDto dto, ICallBack<String> callBack) {
		this.dto = dto;
		this.callBack = callBack;
	}

	@Override
	public void doTask() throws JHException {
		try {
			JHHttpClient webClient = ContextDTO.getWebClient();
			// The configured base address must end with the separator, because the service path is
			// appended directly with no slash added.
			String url = AddressConfig.getInstance().getAddress("EBCAddress") + "AMP.EBC.SV.OrganizationQuerySV.svc/CheckOrgUser";
			result = webClient.request(url, GsonUtil.format(dto));
			resultDto = GsonUtil.parseMessage(result, ResultDTO.class);
		} catch (Exception e) {
			e.printStackTrace();
			// Every failure, whether from the request or from parsing, becomes a JHException with
			// no message, and the cause is only printed.
			throw new JHException();
		}
	}

	@Override
	public void success() {
		super.success();
		// If parsing produced null, neither success nor fail reaches the callback, so the caller
		// gets no answer at all.
		if (callBack != null && resultDto != null) {
			callBack.success(resultDto.IsSuccess);
		}
	}

	@Override
	public void fail(String errorMessage) {
		super.fail(errorMessage);
		if (callBack != null) {
			callBack.fail(errorMessage);
		}
	}

	/**
	 * Inner DTO filled by the JSON parse. Its field names have to match the reply's keys as
	 * written, and Message is parsed but never read here.
	 */
	class ResultDTO {
		boolean IsSuccess;
		String Message;
	}
}
