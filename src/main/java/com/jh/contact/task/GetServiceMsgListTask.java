/*
 * Reads the current user's customer-service conversations through NewlyContactsHelper.queryCS and
 * hands them to the callback, which must not be null. fail passes null.
 */
package com.jh.contact.task;

import android.content.Context;

import com.jh.app.util.BaseTask;
import com.jh.common.bean.ContextDTO;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.model.db.NewlyContactsHelper;
import com.jh.exception.JHException;

import java.util.List;

/**
 * The user's stored conversations with customer service.
 */
public class GetServiceMsgListTask extends BaseTask {
	private final ICallBack<List<NewlyContactsDto>> callBack;
	private List<NewlyContactsDto> list;

	public GetServiceMsgListTask(Context context, int userCode, ICallBack<List<NewlyContactsDto>> callBack) {
		this.callBack = callBack;
	}

	@Override
	public void doTask() throws JHException {
		list = NewlyContactsHelper.getInstance().queryCS(ContextDTO.getCurrentUserId());
	}

	@Override
	public void success() {
		callBack.success(list);
	}

	@Override
	public void fail(String errorMessage) {
		callBack.fail(null);
	}
}
