/*
 * Receives pushed chat messages from the socket layer, filters and adjusts them, stores them and
 * notifies observers. registerHandler gives the shared contactCallBack to InitHandlerInstance and
 * adds the handler to SocketApi; unregisterHandler removes that same handler. For each packet,
 * call reads the text, send time and sender app id through the native socket API and parses a
 * nested JSON array of messages. It rewrites scene and source fields and the AdvertiseSetting read
 * flags, then passes the kept messages through duplicate removal, saveData and MessageControler.
 * saveData queues one ContactDetailThread per message on the shared ConcurrenceExcutor and inserts
 * a cloned entity into the newly-contacts table.
 */
package com.jh.contact.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.messagecenter.DefaultMessageHandler;
import com.jh.common.messagecenter.protocal.SocketApi;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.messageHandler.InitHandlerInstance;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.contact.model.db.NewlyContactsHelper;
import com.jh.contact.service.MessageControler;
import com.jh.ccp.contact.view.ContactDetailView;
import com.jh.publicContactinterface.callback.ContactCallBack;
import com.jh.publicContactinterface.model.MessageBody;
import com.jh.socketc.jni_socket_api;
import com.jh.util.GsonUtil;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;

public class MessageHandlerUtil {
	public static final int SAVE_DB_OK = 0x111;
	/**
	 * The instance is created eagerly when the class loads, which also fetches the
	 * AdvertiseSetting instance held in setting.
	 */
	private static MessageHandlerUtil instance = new MessageHandlerUtil();

	/**
	 * This is an empty anonymous subclass. The same object is added and removed, so
	 * unregisterHandler removes exactly what registerHandler added.
	 */
	private DefaultMessageHandler defaultMessageHandler = new DefaultMessageHandler(){
	};

	private AdvertiseSetting setting = AdvertiseSetting.getInstance();

	private MessageHandlerUtil() {
	}

	public static MessageHandlerUtil getInstance() {
		return instance;
	}

	public void unregisterHandler(Context context) {
		SocketApi.getInstance(context).remove(defaultMessageHandler);
	}

	public void registerHandler(Context context) {
		InitHandlerInstance.getInstance().setContactCallback(contactCallBack);
		SocketApi.getInstance(context).add(defaultMessageHandler);
	}
	public ContactCallBack getContactCallBack(){
		return contactCallBack;
	}
	
	private ContactCallBack contactCallBack = new ContactCallBack() {
		@Override
		public void call(long packId, String msg) {
			try {
				String text = null;
				byte[] Tmsg = jni_socket_api.GetCommand_GBK(packId, "msg");
				// The packet's msg field is read as GBK bytes and decoded as GBK. The msg argument
				// is used only when that text is empty, and a missing sender app id falls back to
				// this app's id.
				text = new String(Tmsg, "gbk");
				String sendtime = jni_socket_api.GetCommand(packId, "sendtime");
				String fromAppid = jni_socket_api.GetCommand(packId,"fromAppid");
				
				if(TextUtils.isEmpty(text)){
					text = msg;
				}
				if(TextUtils.isEmpty(fromAppid)){
					fromAppid = AppSystem.getInstance().getAppId();
				}
				if (!TextUtils.isEmpty(text)) {
					// Each occurrence of the fixed sequence becomes a single space before parsing.
					// Only text starting with "[" is processed; anything else is dropped without
					// error.
					text = text.replaceAll("\ufffd6\ufffd2", " ");
					Log.i("FAW", "rece--" + text);
					if (text.startsWith("[")) {
						// The expected shape is an outer array whose first element is an array of
						// message JSON strings. For example, [["{...}","{...}"]] yields two
						// messages, and any further outer elements are ignored.
						JSONArray root = new JSONArray(text);
						List<MessageBody> listAddItem = new LinkedList<MessageBody>();
						if (root.length() > 0) {
							// The new-message flag is set as soon as the outer array is non-empty,
							// before any message is checked, so it is set even if every message is
							// later skipped.
							setting.setHasNewMessage(ContextDTO.getCurrentUserId(),
									true);
							root = root.getJSONArray(0);
							// One send time is shared by every message in the batch; an
							// unparseable time becomes the current time.
							Date currentTime = CCCommonUtils.parseDate(sendtime);
							for (int ii = 0; ii < root.length(); ii++) {
								text = root.getString(ii);
								MessageBody e = GsonUtil.parseMessage(
										text, MessageBody.class);
								// A message with an unsupported type is skipped; the other
								// messages from the same batch are still saved.
								if (CCCommonUtils.isSupportedType(e.getType())) {
									// For type 70 the message text is replaced by the linked
									// page's title and summary, joined by ":::".
									if (e.getType() == 70) {
										String []strs = ContactDetailView.getNewsTitleSummary(e.getUrl(), "Title", "Content");
										e.setMessage(strs[0] + ":::" + strs[1]);
									}
									e.setDate(currentTime.getTime());
									// A message without a scene type is treated as a contact
									// message, which the third branch below excludes.
									if(TextUtils.isEmpty(e.getSceneType())){
										e.setSceneType(Constants.SCENE_TYPE_CONTACT);
									}
									String csSceneType = setting.getUserSceneType(ContextDTO
											.getCurrentUserId());
									// In the system scene, the fixed online greeting is rewritten
									// to include the sender's name. Any other system message gets
									// its fromid set to the system scene id.
									if(Constants.SCENE_TYPE_SYS.equals(e.getSceneType())){
										if(e.getMessage().equals("我上线啦！")) {
											e.setMessage("你好，" + e.getUserName() + "上线啦！");
										}else{
											e.setFromid(Constants.SCENE_TYPE_SYS);
										}
									}else if(!TextUtils.isEmpty(csSceneType) && csSceneType.equals(e.getSceneType()) && e.getSource() == 1){
										setting.setCSIsRead(ContextDTO.getCurrentUserId(), false);
										e.setSource(0);
									}else if(!Constants.SCENE_TYPE_CONTACT
											.equals(e.getSceneType())
           									&& e.getSource() == 0){
										// For any other non-contact scene with source 0, the
										// newest stored message for that scene and app is checked.
										// If its contact is the sender, or nothing is stored yet,
										// service is marked unread and source becomes 1.
										List<ChatMsgEntity> chatMsgEntitys = ContactDetailHelper
												.getInstance().queryChatMsg(ContextDTO.getCurrentUserId(),fromAppid, 1, e.getSceneType(), null, 1);
										if(chatMsgEntitys != null && chatMsgEntitys.size() > 0){
											String employeeId = chatMsgEntitys.get(0).getContactDTO().getUserid();
											if(e.getFromid().equals(employeeId)){
												setting.setServiceIsRead(ContextDTO.getCurrentUserId(), false);
												e.setSource(1);
											}else{
												// A different sender returns from call at once, so
												// the whole batch, including messages already
												// collected, is neither saved nor notified.
												return;
											}
										}else{
											setting.setServiceIsRead(ContextDTO.getCurrentUserId(), false);
											e.setSource(1);
										}
									}
									e.setUserAppid(fromAppid);
									listAddItem.add(e);
								}else{
									continue;
								}
							}
						}
						// This also runs when the outer array was empty, with an empty list.
						ContactDetailHelper.getInstance().removeRepeatMsg(listAddItem);
						saveData(listAddItem);
						MessageControler.getInstance().notifyObservers(listAddItem);
					}
				}
			} catch (Exception e) {
				// Any exception, such as bad JSON or a decoding failure, ends processing, and
				// messages collected so far are not saved.
				e.printStackTrace();
			}
		}
	};
	private ConcurrenceExcutor excutor = ConcurrenceExcutor.getInstance();

	/**
	 * 保存数据到联系人和消息汇聚表（NewlyContactTable）中。
	 * 
	 * @param bodyList
	 */
	private synchronized void saveData(List<MessageBody> bodyList) {
		// saveData is synchronized on the singleton, so concurrent batches are saved one after
		// another.
		for (MessageBody body : bodyList) {
			ChatMsgEntity msgEntity = initChatMsgEntity(body);
			// The entity itself goes to the queued task, and the newly-contacts insert receives
			// clone() of it instead. A failed clone skips only that insert; the task stays queued.
			excutor.appendTask(new ContactDetailThread(msgEntity));
			try {
				NewlyContactsHelper.getInstance().insert(
						(ChatMsgEntity) msgEntity.clone());
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds a received, unread, successfully delivered entity owned by the current user. The
	 * sender's details go into the nested ContactDTO, the message's source becomes userStatus, and
	 * the date is the batch time set in call.
	 */
	private ChatMsgEntity initChatMsgEntity(MessageBody body) {
		ContactDTO contact = new ContactDTO();
		contact.setUserid(body.getFromid());
		contact.setName(body.getUserName());
		contact.setSceneType(body.getSceneType());
		contact.setUrl(body.getIconPath());
		contact.setUserid(body.getFromid());
		contact.setUserAppId(body.getUserAppid());
		ChatMsgEntity entity = new ChatMsgEntity();
		entity.setDate(new Date(body.getDate()));
		entity.setUrl(body.getUrl());
		entity.setImg(body.getImageUrl());
		entity.setContent(body.getContent());
		entity.setMessage(body.getMessage());
		entity.setUserid(ContextDTO.getCurrentUserId());
		entity.setType(body.getType());
		entity.setOurSelf(false);
		entity.setComMeg(Constants.MES_SUCCESS);
		entity.setRead(false);
		entity.setContactDTO(contact);
		entity.setMsgid(body.getMsgId());
		entity.setSoundTime(body.getSoundtime());
		entity.setSceneType(body.getSceneType());
		entity.setUserStatus(body.getSource());
		return entity;
	}
}
