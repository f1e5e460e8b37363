/*
 * Wraps the message's content and file type in a PushMessage, turns it into JSON and sends it on
 * the platform socket with the chat id and message id. The chat type decides between the group
 * call and the single call. A SocketException becomes a JHException. fail then flags the entity as
 * failed and passes it to the app so its state can be shown.
 */
package com.jh.ccp.dao.task;

import android.content.Context;

import com.jh.app.util.BaseTask;
import com.jh.ccp.CCPAppinit;
import com.jh.ccp.bean.ChatEntity;
import com.jh.ccp.bean.PushMessage;
import com.jh.ccp.message.protocol.CCPSocketApi;
import com.jh.common.messagecenter.protocal.SocketException;
import com.jh.exception.JHException;
import com.jh.util.GsonUtil;

/**
 * Sends a message (its text, or its file's url, with the file type, as the receiver parses it) on
 * the platform socket, to a group (chat type 0) or a user (chat type 1); when it cannot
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
			PushMessage message = new PushMessage();
			message.setContent(entity.getContent());
			message.setFiletype(entity.getFiletype());
			String msg = GsonUtil.toJson(message);
			// Only chat type 0 goes to the group call; every other value, not just 1, is sent as a
			// single message.
			if (entity.getChattype() == 0) {
				CCPSocketApi.getInstance(context).sendGroupMessage(msg, entity.getChatid(), entity.getMessageid());
			} else {
				CCPSocketApi.getInstance(context).sendSingleMessage(msg, entity.getChatid(), entity.getMessageid());
			}
		} catch (SocketException e) {
			throw new JHException(e.getMessage());
		}
	}

	@Override
	public void fail(String errorMessage) {
		// 1 marks the failure, and notifyData hands the changed entity on.
		entity.setIsfail(1);
		CCPAppinit.getInstance(context).notifyData(entity);
	}
}
