/*
 * A singleton reads the fields of each square packet through jni_socket_api, then branches on ret.
 * A packet carrying ret answers a send and goes to the one registered CallBack. A packet from
 * another user is parsed from its GBK message text, stored as an unread row through
 * NewlyContactsHelper, flagged unread in AdvertiseSetting and passed to every observer.
 * handleMessage destroys the packet at its end, so callers must not use packId afterwards.
 */
package com.jh.contact.util;

import android.text.TextUtils;

import com.jh.common.bean.ContextDTO;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.model.db.NewlyContactsHelper;
import com.jh.publicContactinterface.callback.MessageObserver;
import com.jh.publicContactinterface.model.MessageBody;
import com.jh.socketc.jni_socket_api;
import com.jh.util.GsonUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The square packets of the message socket: the answer to a message this user sent (it carries
 * ret) goes to the open square's send callback; a message of another member becomes the square's
 * last message and goes to the screens showing squares.
 */
public class SquareMessageHandler {
	private static final SquareMessageHandler instance = new SquareMessageHandler();
	/**
	 * Copy-on-write: the dispatch loop iterates a snapshot, so observers may add or remove
	 * themselves during onMessage.
	 */
	private final List<MessageObserver> observers = new CopyOnWriteArrayList<MessageObserver>();
	/**
	 * One send callback at a time; setting another replaces it.
	 */
	private CallBack sendCallBack;

	/**
	 * Told (squareId, msgid, ret, send time) of each answer.
	 */
	public abstract static class CallBack {
		public abstract void callBack(Object... obj);
	}

	public static SquareMessageHandler getInstance() {
		return instance;
	}

	public void addObserver(MessageObserver observer) {
		// Duplicates are ignored, so each observer is told once per message.
		if (!observers.contains(observer)) {
			observers.add(observer);
		}
	}

	public void removeObserver(MessageObserver observer) {
		observers.remove(observer);
	}

	public void setSendCallBack(CallBack sendCallBack) {
		this.sendCallBack = sendCallBack;
	}

	public void handleMessage(long packId) {
		String squareId = jni_socket_api.GetCommand(packId, "squareid");
		String ret = jni_socket_api.GetCommand(packId, "ret");
		Date sendTime = CCCommonUtils.parseDate(jni_socket_api.GetCommand(packId, "sendtime"));
		if (!TextUtils.isEmpty(ret)) {
			if (sendCallBack != null) {
				sendCallBack.callBack(squareId, jni_socket_api.GetCommand(packId, "msgid"), ret, sendTime);
			}
		} else if (!ContextDTO.getCurrentUserId().equals(jni_socket_api.GetCommand(packId, "fromuid"))) {
			MessageBody body;
			try {
				// The msg field is read as raw bytes and decoded as GBK before the JSON parse;
				// UnsupportedEncodingException arises only if the platform lacks that charset.
				body = GsonUtil.parseMessage(new String(jni_socket_api.GetCommand_GBK(packId, "msg"), "gbk"),
						MessageBody.class);
			} catch (UnsupportedEncodingException e) {
				return;
			}
			body.setSquareId(squareId);
			// The packet's sendtime replaces any date in the JSON body.
			body.setDate(sendTime.getTime());
			NewlyContactsHelper.getInstance().insert(toEntity(body));
			AdvertiseSetting.getInstance().setSquareTopicIsRead(ContextDTO.getCurrentUserId(), squareId, false);
			// Observers receive a one-element list.
			List<MessageBody> messages = new ArrayList<MessageBody>();
			messages.add(body);
			for (MessageObserver observer : observers) {
				observer.onMessage(messages);
			}
		}
		jni_socket_api.DestroyPacket(packId);
	}

	/**
	 * The sender becomes the row's contact and the current user its owner; read is false, so the
	 * row counts as new.
	 */
	private static ChatMsgEntity toEntity(MessageBody body) {
		ContactDTO contact = new ContactDTO();
		contact.setUserid(body.getFromid());
		contact.setName(body.getUserName());
		contact.setUrl(body.getIconPath());
		contact.setUserAppId(body.getUserAppid());
		ChatMsgEntity entity = new ChatMsgEntity();
		entity.setContactDTO(contact);
		entity.setUserid(ContextDTO.getCurrentUserId());
		entity.setMsgid(body.getMsgId());
		entity.setDate(new Date(body.getDate()));
		entity.setMessage(body.getMessage());
		entity.setType(body.getType());
		entity.setSceneType(body.getSceneType());
		entity.setSquareId(body.getSquareId());
		entity.setSquareAppId(body.getSquareAppid());
		entity.setSquareName(body.getSquareName());
		entity.setRead(false);
		return entity;
	}
}
