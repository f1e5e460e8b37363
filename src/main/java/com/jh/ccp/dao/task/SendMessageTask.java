package com.jh.ccp.dao.task;

import android.content.Context;

import com.jh.app.util.BaseTask;
import com.jh.ccp.CCPAppinit;
import com.jh.ccp.bean.ChatEntity;
import com.jh.ccp.message.protocol.CCPSocketApi;
import com.jh.common.messagecenter.protocal.SocketException;
import com.jh.exception.JHException;

/**
 * Sends a text message on the platform socket, to a user (chat type 0) or a group; when it cannot
 * be sent it is marked as failed. The server's answer marks it as sent.
 */
public class SendMessageTask extends BaseTask {
	private final ChatEntity entity;
	private final Context context;

	public SendMessageTask(ChatEntity entity, Context context) {
		this.entity = entity;
		this.context = context;
	}

	@Override
	public void doTask() throws JHException {
		try {
			if (entity.getChattype() == 0) {
				CCPSocketApi.getInstance(context).sendSingleMessage(entity.getContent(), entity.getChatid(),
						entity.getMessageid());
			} else {
				CCPSocketApi.getInstance(context).sendGroupMessage(entity.getContent(), entity.getChatid(),
						entity.getMessageid());
			}
		} catch (SocketException e) {
			throw new JHException(e.getMessage());
		}
	}

	@Override
	public void fail(String errorMessage) {
		entity.setIsfail(1);
		CCPAppinit.getInstance(context).notifyData(entity);
	}
}
