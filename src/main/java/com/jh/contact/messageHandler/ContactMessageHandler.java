/*
 * Dispatches each native socket packet by its xns field, compared ignoring case. Group and square
 * packets are handed on whole. One-to-one packets are told apart by a non-empty ret, which only
 * answers carry, and such a packet is destroyed here once its callback returns. A packet with any
 * other xns is left untouched.
 */
package com.jh.contact.messageHandler;

import android.text.TextUtils;

import com.jh.common.messagecenter.IMessageHandler;
import com.jh.common.messagecenter.MessagePacket;
import com.jh.contact.group.message.GroupMessageHandler;
import com.jh.contact.util.SquareMessageHandler;
import com.jh.socketc.jni_socket_api;

/**
 * The contact component's handler on the message socket: a group packet goes to
 * GroupMessageHandler, a square packet to SquareMessageHandler, and a one-to-one packet to the
 * contact callback (a received message) or to the open chat's request callback (the answer to a
 * sent one, which carries ret).
 */
public class ContactMessageHandler implements IMessageHandler {
	private static final ContactMessageHandler instance = new ContactMessageHandler();

	public static ContactMessageHandler getInstance() {
		return instance;
	}

	@Override
	public void handleMessage(MessagePacket message) {
	}

	@Override
	public void handleMessage(long packId) {
		String xns = jni_socket_api.GetCommand(packId, "xns");
		if ("XNS_GROUP_MSG".equalsIgnoreCase(xns)) {
			GroupMessageHandler.getInstance().handleMessage(packId);
		} else if ("XNS_SQUARE_MSG".equalsIgnoreCase(xns)) {
			SquareMessageHandler.getInstance().handleMessage(packId);
		} else if ("XNS_CHAT_MSG".equalsIgnoreCase(xns)) {
			InitHandlerInstance handlers = InitHandlerInstance.getInstance();
			// Example: a packet with ret "1" goes to the request callback, while a packet with no
			// ret goes to the contact callback along with its msg text.
			if (!TextUtils.isEmpty(jni_socket_api.GetCommand(packId, "ret"))) {
				if (handlers.getContactReqCallBack() != null) {
					handlers.getContactReqCallBack().call(packId);
				}
			} else if (handlers.getContactCallback() != null) {
				handlers.getContactCallback().call(packId, jni_socket_api.GetCommand(packId, "msg"));
			}
			// Runs even when no callback is set, so callbacks must be finished with packId before
			// they return.
			jni_socket_api.DestroyPacket(packId);
		}
	}
}
