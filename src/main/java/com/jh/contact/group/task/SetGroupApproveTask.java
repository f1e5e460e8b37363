/*
 * Sends the join-approval switch for one group as the current user, then records it in
 * ContactGroupUtil.
 */
package com.jh.contact.group.task;

import com.jh.app.util.BaseTask;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.contact.group.utils.ContactGroupUtil;
import com.jh.contact.util.HttpUtils;
import com.jh.exception.JHException;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns a group's join approval on or off; the switch is kept once the server has taken it.
 */
public class SetGroupApproveTask extends BaseTask {
	private final String groupId;
	private final boolean on;

	public SetGroupApproveTask(String groupId, boolean on) {
		this.groupId = groupId;
		this.on = on;
	}

	@Override
	public void doTask() throws JHException {
		Map<String, Object> req = new HashMap<String, Object>();
		req.put("squareId", groupId);
		req.put("userId", ContextDTO.getCurrentUserId());
		req.put("isOpen", on);
		HttpUtils.request(HttpUtils.getSetGroupApproveURL(), req, Object.class);
		// Reached only if the request returned without throwing, so a failed call leaves the
		// stored switch unchanged. Example: on true stores 2 and on false stores 1.
		ContactGroupUtil.getInstance(AppSystem.getInstance().getContext()).setGroupApproveStatus(groupId, on ? 2 : 1);
	}
}
