/*
 * Decodes group packets from the native socket API and routes each "XNS_GROUP_MSG" packet, by its
 * "cmd" field, to storage, listeners and replies. handleMessage(long) reads the packet fields and
 * turns notice commands into a GroupNoticeMessage through setMessage. observerView records and
 * broadcasts that notice when ret is "1", while group changes go to the single CallBack with a
 * numeric code. A reply goes out through GroupMessageRebackHandler whenever reback is "1". Chat
 * pushes become a MessageBody that handleMessage(MessageBody) stores and offers to the registered
 * MessageObservers, all kept on one shared singleton.
 */
package com.jh.contact.group.message;

import android.content.Context;
import android.text.TextUtils;

import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.login.ILoginService;
import com.jh.common.messagecenter.IMessageHandler;
import com.jh.common.messagecenter.MessagePacket;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.group.callback.IGroupNoticeNotify;
import com.jh.contact.group.database.GroupNoticeMessageHelper;
import com.jh.contact.group.model.GroupNoticeMessage;
import com.jh.contact.group.model.UData;
import com.jh.contact.group.setting.UserNotInGroupInterface;
import com.jh.contact.group.utils.ContactGroupUtil;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.contact.model.db.NewlyContactsHelper;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.contact.util.CCCommonUtils;
import com.jh.contact.util.ContactDetailThread;
import com.jh.contact.util.DefaultSquareMsgObserver;
import com.jh.contact.util.NotificationUtilAdviews;
import com.jh.publicContactinterface.callback.MessageObserver;
import com.jh.publicContactinterface.model.MessageBody;
import com.jh.socketc.jni_socket_api;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupMessageHandler implements IMessageHandler {
	private AdvertiseSetting setting = AdvertiseSetting.getInstance();
	private static GroupMessageHandler instance = new GroupMessageHandler();

	/**
	 * Runs the ContactDetailThread tasks that handleMessage(MessageBody) queues, so that work
	 * happens off the calling thread.
	 */
	private ConcurrenceExcutor excutor = new ConcurrenceExcutor(10);
	/**
	 * Keyed by the observer's class name, so at most one observer per class is held at a time.
	 */
	private Map<String, MessageObserver> observers = new HashMap<String, MessageObserver>();

	public void addObserver(MessageObserver observer) {
		// A second observer of the same class replaces the first one, because the key is the class
		// name.
		observers.put(observer.getClass().getName(), observer);
	}

	public void removeObserver(MessageObserver observer) {
		// Removes whatever instance of the same class is stored, even if it is not the object
		// passed in.
		observers.remove(observer.getClass().getName());
	}

	public void clearAllObserver() {
		observers.clear();
	}

	public static GroupMessageHandler getInstance() {
		return instance;
	}

	/**
	 * Private so that only the eagerly created static instance exists.
	 */
	private GroupMessageHandler() {
	}
	
	@Override
	public void handleMessage(MessagePacket message) {
	}

	@Override
	public void handleMessage(long packId) {	
		try {
			// Only packets whose xns is "XNS_GROUP_MSG" are read, dispatched and destroyed; any
			// other packet is left as it is.
			String sXns = jni_socket_api.GetCommand(packId, "xns");
			if("XNS_GROUP_MSG".equalsIgnoreCase(sXns)){
				final String sCmd = jni_socket_api.GetCommand(packId, "cmd");
				final String ret = jni_socket_api.GetCommand(packId, "ret");
				final String fromuid = jni_socket_api.GetCommand(packId, "fromuid");
				// The message text is fetched as raw bytes and decoded as GBK, unlike the other
				// fields, which come back as strings.
				String msg = new String(jni_socket_api.GetCommand_GBK(packId, "msg"),"gbk");
				final String groupid = jni_socket_api.GetCommand(packId, "groupid");
				final String sendtime = jni_socket_api.GetCommand(packId, "sendtime");
				final String msgid = jni_socket_api.GetCommand(packId, "msgid");
				final String verify = jni_socket_api.GetCommand(packId, "verify");
				final String reback = jni_socket_api.GetCommand(packId, "reback");
				
				// Exactly one branch runs per packet, chosen by cmd. Each notice branch builds its
				// notice with setMessage first, because observerView and the callback both need
				// it.
				if(isBuildGroupMessage(sXns, sCmd)){
					GroupNoticeMessage message = setMessage(msg, groupid,
							sendtime, msgid, "");
					observerView(ret, message);
					// The reply goes out only after the notice has been handled locally.
					if ("1".equals(reback)) {
						GroupMessageRebackHandler.getInstance(
								AppSystem.getInstance().getContext())
								.reBackAppOwnerGetGroupBuildMessage(sXns, sCmd,
										msgid, fromuid, groupid);
					}

				}else if(isBuildGroupApproveMessage(sXns, sCmd)){ 
					GroupNoticeMessage message = setMessage(msg, groupid,
							sendtime, msgid, verify);
					
					// Here the verify value is passed on, so the stored notice carries an agree,
					// refuse or default approve type.
					observerView(ret, message);
					
					if ("1".equals(reback)) {
						GroupMessageRebackHandler.getInstance(
								AppSystem.getInstance().getContext())
								.reBackOwnerSendApproveMessage(sXns, sCmd,
										msgid, fromuid, groupid);
					}
				}
				else if(isAddToGroupMessage(sXns, sCmd)){ //添加进群
					GroupNoticeMessage message = setMessage(msg, groupid,
							sendtime, msgid, "");
					// The notice is stored and broadcast only when the current user is one of the
					// listed users. For example, if uData lists users A and B and the current user
					// is B, the loop matches on B and stops.
					List<UData> getuData = message.getuData();
					if(getuData!=null){
						for(int i=0;i<getuData.size();i++){
							UData uData = getuData.get(i);
							String userId = uData.getUserId();
							if(ILoginService.getIntance().getLastUserId().equalsIgnoreCase(userId)){
								observerView(ret, message);
								break;
							}
						}
					}
					// The change callback gets code 17 whether or not the current user was among
					// the added users.
					if (groupChangeCallBack != null) {
						groupChangeCallBack.callBack(groupid,17,message);
					}
					
					if ("1".equals(reback)) {
						GroupMessageRebackHandler.getInstance(
								AppSystem.getInstance().getContext())
								.reBackAddToGroupMessage(sXns, sCmd,
										msgid, fromuid, groupid);
					}
				}
				else if(isInviteGroupMessage(sXns, sCmd)){ //被邀请进群
				}
				else if(isApplyJoinGroupMessage(sXns, sCmd)){ //申请入群
					GroupNoticeMessage message = setMessage(msg, groupid,
							sendtime, msgid, verify);
					
					observerView(ret, message);

					if ("1".equals(reback)) {
						GroupMessageRebackHandler.getInstance(
								AppSystem.getInstance().getContext())
								.reBackApplyJoinGroupMessage(sXns, sCmd, msgid,
										fromuid, groupid);
					}
				}else if(isJoinGroupApproveMessage(sXns, sCmd)){ //群主审批加入
					GroupNoticeMessage message = setMessage(msg, groupid,
							sendtime, msgid, verify);
					
					
					// With verify "0", the join-approve notice is treated like an add: it is
					// stored only for a listed user and callback code 11 is sent. Any other verify
					// value stores the notice unconditionally and sends no callback.
					if("0".equals(verify)){							
						List<UData> getuData = message.getuData();
						if(getuData!=null){
							for(int i=0;i<getuData.size();i++){
								UData uData = getuData.get(i);
								String userId = uData.getUserId();
								if(ILoginService.getIntance().getLastUserId().equalsIgnoreCase(userId)){
									observerView(ret, message);
									break;
								}
							}
						}
						if (groupChangeCallBack != null) {
							groupChangeCallBack.callBack(groupid,11,message);
						}
					}else{
						observerView(ret, message);
					}
					
					if ("1".equals(reback)) {
						GroupMessageRebackHandler.getInstance(
								AppSystem.getInstance().getContext())
								.reBackJoinGroupApproveMessage(sXns, sCmd, msgid,
										fromuid, groupid);
					}
				}else if(isShotUserGroupMessage(sXns, sCmd)){ //踢人
					// delusers is compared to the current user id as one whole string, ignoring
					// case.
					String delusers = jni_socket_api.GetCommand(packId, "delusers");					
					GroupNoticeMessage message = setMessage(msg, groupid, sendtime, msgid, "");
					// When the current user is the one removed, the group's local flag and its
					// saved contact and detail rows are cleared before the listeners are told.
					if(ILoginService.getIntance().getLastUserId().equalsIgnoreCase(delusers)){
						observerView(ret, message);
						AdvertiseSetting.getInstance().clearGroupFlag(ILoginService.getIntance().getLastUserId(), groupid);
						NewlyContactsHelper.getInstance().deleteSquareData(
								ILoginService.getIntance().getLastUserId(),
								groupid);
						ContactDetailHelper.getInstance().deleteSquareData(
								ILoginService.getIntance().getLastUserId(),
								groupid);
						List<UserNotInGroupInterface.IUserNotInGroupInterface> notInGroupNotifies = UserNotInGroupInterface.getInstance().getNotInGroupNotifies();
						// Listeners get code 1 in list order, and the first one that returns true
						// stops the loop.
						for(int i=0;i<notInGroupNotifies.size();i++){
							UserNotInGroupInterface.IUserNotInGroupInterface iUserNotInGroupInterface = notInGroupNotifies.get(i);
							if(iUserNotInGroupInterface.userNotInGroup(groupid,1)){
								break;
							}
						}
					}
					
					if (groupChangeCallBack != null) {
						groupChangeCallBack.callBack(groupid,13,message);
					}
					
					if ("1".equals(reback)) {
						GroupMessageRebackHandler.getInstance(
								AppSystem.getInstance().getContext())
								.reBackShotUserMessage(sXns, sCmd, msgid,
										fromuid, groupid);
					}
				}else if(isQuitGroupMessage(sXns, sCmd)){ //退群  
					// The reply names quituser, the user who left, in place of fromuid.
					String quituser = jni_socket_api.GetCommand(packId, "quituser"); //退群的人id
					GroupNoticeMessage message = setMessage(msg, groupid,
							sendtime, msgid, "");
					if (groupChangeCallBack != null) {
						groupChangeCallBack.callBack(groupid,12,message);
					}
					
					if ("1".equals(reback)) {
						GroupMessageRebackHandler.getInstance(
								AppSystem.getInstance().getContext())
								.reBackQuitGroupMessage(sXns, sCmd,
										msgid, quituser, groupid);
					}
				}else if(isUnableGroupMessage(sXns, sCmd)){ //解散群
					// When the current user dissolved the group, only the reply is sent. The
					// packet is destroyed before the early return, so it is not left alive, and no
					// notice is stored.
					if (fromuid.equals(ILoginService.getIntance()
							.getLastUserId())) {
						if ("1".equals(reback)) {
							GroupMessageRebackHandler.getInstance(
									AppSystem.getInstance().getContext())
									.reBackOwnerDropGroupMessage(sXns, sCmd,
											msgid, fromuid, groupid);
						}
						jni_socket_api.DestroyPacket(packId);
						return;
					}
					GroupNoticeMessage message = setMessage(msg, groupid,
							sendtime, msgid, verify);
					
					observerView(ret, message);
					NewlyContactsHelper.getInstance().deleteSquareData(
							ILoginService.getIntance().getLastUserId(),
							groupid);
					ContactDetailHelper.getInstance().deleteSquareData(
							ILoginService.getIntance().getLastUserId(),
							groupid);

					
					List<UserNotInGroupInterface.IUserNotInGroupInterface> notInGroupNotifies = UserNotInGroupInterface.getInstance().getNotInGroupNotifies();
					// Same stop-on-first-true loop as the removal branch, but with code 2.
					for(int i=0;i<notInGroupNotifies.size();i++){
						UserNotInGroupInterface.IUserNotInGroupInterface iUserNotInGroupInterface = notInGroupNotifies.get(i);
						if(iUserNotInGroupInterface.userNotInGroup(groupid,2)){
							break;
						}
					}
					
					
					if (groupChangeCallBack != null) {
						groupChangeCallBack.callBack(groupid,18,message);
					}
 
					if ("1".equals(reback)) {
						GroupMessageRebackHandler.getInstance(
								AppSystem.getInstance().getContext())
								.reBackOwnerDropGroupMessage(sXns, sCmd,
										msgid, fromuid, groupid);
					}
				}else if(isAdminGagGroupMessage(sXns, sCmd)){ //群主禁言
					// type must be a decimal integer. Otherwise Integer.valueOf throws, the outer
					// catch prints the error and the remaining steps of this packet are skipped.
					String type = jni_socket_api.GetCommand(packId, "type"); 
		    		ContactGroupUtil.getInstance(
							AppSystem.getInstance().getContext())
							.setGroupGagStatus(
									groupid,
									Integer.valueOf(type));
		    		
					GroupNoticeMessage message = setMessage(msg, groupid,
							sendtime, msgid, "");

					if (groupChangeCallBack != null) {
						int gagType;
						// Type "1" maps to callback code 14 and any other type maps to 15.
						if("1".equals(type)){
							gagType = 14;
						}else{
							gagType = 15;
						}
						groupChangeCallBack.callBack(groupid,gagType,message);
					}
					
					if ("1".equals(reback)) {
						GroupMessageRebackHandler.getInstance(
								AppSystem.getInstance().getContext())
								.reBackGagGroupMessage(sXns, sCmd,
										msgid, fromuid, groupid);
					}
				}else if (isSendGroupCallBackMessage(sXns, sCmd)) {// 发送消息回调
					String state = jni_socket_api.GetCommand(packId, "state"); 
					// Nothing in this branch happens unless a change callback is set, including
					// the gag status update.
					if (groupChangeCallBack != null) {
						// State "1" marks the group as gagged and sends a built notice that has
						// only content and time. State "2" stores a dissolve notice and sends code
						// 18. Any other state reports a send result: code 20 with msgid, success
						// as ret == "1", and the parsed send time.
						if("1".equals(state)){
							ContactGroupUtil.getInstance(
									AppSystem.getInstance().getContext())
									.setGroupGagStatus(
											groupid,
											14);
							GroupNoticeMessage groupNoticeMessage = new GroupNoticeMessage();
							groupNoticeMessage.setContent("群主禁言");
							groupNoticeMessage.setMessageTime(CCCommonUtils.parseDate(sendtime));
							groupChangeCallBack.callBack(groupid,14,groupNoticeMessage);
						}else if("2".equals(state)){// 2:群组解散
							GroupNoticeMessage groupNoticeMessage = setMessage(msg, groupid,sendtime, msgid, "");
							groupNoticeMessage.setContent("群主解散群");
							groupNoticeMessage.setMessageTime(CCCommonUtils.parseDate(sendtime));                
							observerView(ret, groupNoticeMessage);
							groupChangeCallBack.callBack(groupid,18,groupNoticeMessage);
						}else{
							if("1".equals(ret)){
								groupChangeCallBack.callBack(groupid,20,msgid,true,CCCommonUtils.parseDate(sendtime));
							}else{
								groupChangeCallBack.callBack(groupid,20,msgid,false,CCCommonUtils.parseDate(sendtime));
							}
						}
					}
				}else if(isGroupMessage(sXns, sCmd) ){			
					// A chat push without a group id is ignored, apart from the packet being
					// destroyed.
					if(!TextUtils.isEmpty(groupid)){
						// The user's own messages echoed back are acknowledged and dropped without
						// being shown.
						if(fromuid.equals(ILoginService.getIntance().getLastUserId())){
							if ("1".equals(reback)) {
								GroupMessageRebackHandler.getInstance(
										AppSystem.getInstance().getContext())
										.reBackGroupMessage(sXns, sCmd, msgid,
												fromuid, groupid);
							}
							jni_socket_api.DestroyPacket(packId);
							return;
						}
						
						
						Date parseDate = CCCommonUtils.parseDate(sendtime);
						// Every occurrence of this fixed character sequence is replaced by a space
						// before the text is parsed as JSON.
						msg = msg.replaceAll("\ufffd6\ufffd2", " ");
						
						MessageBody msgBody = GsonUtil.fromJson(msg, MessageBody.class);
						
						// The group topic is marked unread and the new-message flag is raised for
						// the current user before the message is handed on.
						setting.setSquareTopicIsRead(ContextDTO.getCurrentUserId(),
								groupid, false);
						setting.setHasNewMessage(ContextDTO.getCurrentUserId(), true);
						
						// The packet's send time, group id and scene type overwrite whatever the
						// JSON body carried, so later handling sees the packet's values.
						msgBody.setDate(parseDate.getTime());
						msgBody.setSquareId(groupid);
						msgBody.setSceneType("group_self_build_message");
						
						handleMessage(msgBody);
						
						if ("1".equals(reback)) {
							GroupMessageRebackHandler.getInstance(AppSystem.getInstance().getContext())
							.reBackGroupMessage(sXns, sCmd, msgid, fromuid, groupid);
						}
					}
				}else if(isUpdateGroupInfoMessage(sXns, sCmd)){ //群资料更新
					GroupNoticeMessage message = setMessage(msg, groupid,
							sendtime, msgid, "");
					if (groupChangeCallBack != null) {
						groupChangeCallBack.callBack(groupid,19,message);
					}

					if ("1".equals(reback)) {
						GroupMessageRebackHandler.getInstance(
								AppSystem.getInstance().getContext())
								.reBackModifyGroupInfoMessage(sXns, sCmd,
										msgid, fromuid, groupid);
					}
				}else if(isGroupOfflineMessage(sXns, sCmd)){ //离线推送

				}
			
				// Reached by every branch that does not return early, so the packet is destroyed
				// once handling is done. An exception skips this line.
				jni_socket_api.DestroyPacket(packId);
			}
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Builds an incoming, unread chat entity owned by the current user. The sender's app id falls
	 * back to this app's id when the body has none.
	 */
	private ChatMsgEntity initChatMsgEntity(MessageBody body) {
		ContactDTO contactDTO = new ContactDTO();
		contactDTO.setUserid(body.getFromid());
		contactDTO.setName(body.getUserName());
		contactDTO.setSceneType(body.getSceneType());
		contactDTO.setUrl(body.getIconPath());
		contactDTO.setUserid(body.getFromid());
		// An empty user app id in the body is replaced by AppSystem's own app id.
		contactDTO.setUserAppId(TextUtils.isEmpty(body.getUserAppid()) ? AppSystem
				.getInstance().getAppId() : body.getUserAppid());

		ChatMsgEntity entity = new ChatMsgEntity();
		entity.setDate(new Date(body.getDate()));
		entity.setUrl(body.getUrl());
		entity.setImg(body.getImageUrl());
		entity.setMessage(body.getMessage());
		entity.setUserid(ContextDTO.getCurrentUserId());
		entity.setType(body.getType());
		entity.setOurSelf(false);
		// The entity is always flagged as received, not sent by this user.
		entity.setComMeg(1);
		entity.setRead(false);
		entity.setContactDTO(contactDTO);
		entity.setMsgid(body.getMsgId());
		entity.setSoundTime(body.getSoundtime());
		entity.setSceneType(body.getSceneType());
		entity.setSquareAppId(body.getSquareAppid());
		entity.setSquareId(body.getSquareId());
		entity.setSquareName(body.getSquareName());
		entity.setContent(body.getContent());
		return entity;
	}

	/**
	 * Stores the message and then offers it to the observers. Called for group chat pushes from
	 * handleMessage(long), and public for other callers.
	 */
	public void handleMessage(MessageBody msgBody) {
		{
			ChatMsgEntity entity = initChatMsgEntity(msgBody);
			// The queued entity and the one inserted below are separate objects, because the
			// insert receives a clone.
			excutor.appendTask(new ContactDetailThread(entity));

			try {
				NewlyContactsHelper.getInstance().insert(
						(ChatMsgEntity) entity.clone());
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}

		}

		// Becomes true once any non-default observer reports that it consumed the message.
		boolean hasHandle = false;

		List<MessageBody> messages = new ArrayList<MessageBody>();
		messages.add(msgBody);
		Context con = AppSystem.getInstance().getContext();
		// The system notification depends only on CCCommonUtils.isShowNotification, not on whether
		// an observer handles the message.
		if (CCCommonUtils.isShowNotification(con)) {
			NotificationUtilAdviews.getInstance().showNotification(messages); // 显示消息
		}
		// HashMap order is unspecified, so which observer is asked first is not fixed. After one
		// returns true, the others are still notified but their results are ignored.
		for (Map.Entry<String, MessageObserver> entry : observers.entrySet()) {
			MessageObserver observer = entry.getValue();
			// The default observer is skipped here so it acts only as a fallback.
			if (observer instanceof DefaultSquareMsgObserver) {
				continue;
			}

			if (!hasHandle) {
				hasHandle = observer.onMessage(messages);
			} else {
				observer.onMessage(messages);
			}
		}

		// The default square observer is used only when no other observer returned true, and only
		// if one is registered.
		if (!hasHandle) {
			MessageObserver defaultObserver = observers
					.get(DefaultSquareMsgObserver.class.getName());
			if (defaultObserver != null) {
				defaultObserver.onMessage(messages);
			}
		}
	}

	/**
	 * Does nothing unless ret is "1". Otherwise it saves the notice in both stores, notifies each
	 * group notice listener, and marks group notices unread for the current user.
	 */
	private void observerView(String ret, GroupNoticeMessage message) {
		if ("1".equals(ret)) {
            GroupNoticeMessageHelper.getInstance(AppSystem.getInstance().getContext()).insertMessage(message);
            NewlyContactsHelper.getInstance().insertGroupNoticeMessage(message);
			// A null listener list is tolerated; an empty one simply notifies no one.
			if (GroupMessageObserver.getInstance().getObservers() != null) {
				for (IGroupNoticeNotify item : GroupMessageObserver
						.getInstance().getObservers()) {
					item.groupNoticeNotify(message);
				}
			}
			AdvertiseSetting.getInstance().setGroupNoticeIsRead(
					ILoginService.getIntance().getLastUserId(), false);
		}
	}

	/**
	 * Parses msg as JSON into a notice, then stamps it with the packet's time, id, group and
	 * current owner, and marks it unread.
	 */
	private GroupNoticeMessage setMessage(String msg, String groupid,
			String sendtime, String msgid,String verify){
		GroupNoticeMessage message = GsonUtil.parseMessage(msg,
				GroupNoticeMessage.class);
		message.setMessageTime(CCCommonUtils.parseDate(sendtime));
		message.setMessageId(msgid);
		message.setId(groupid);
		message.setOwnerId(ILoginService.getIntance().getLastUserId());
		message.setRead(false);
		// verify "0" gives agree, "1" gives refuse, and anything else gives default. For example,
		// the empty verify passed by the build, add, removal and update branches yields default.
		if("0".equalsIgnoreCase(verify)){
			message.setApproveType(GroupNoticeMessage.approveType_agree);
		}else if("1".equalsIgnoreCase(verify)){
			message.setApproveType(GroupNoticeMessage.approveType_refuse);
		}else{
			message.setApproveType(GroupNoticeMessage.approveType_default);
		}
		return message;
	}
	
	private boolean isBuildGroupMessage(String sXns,String sCmd){ //新建群
    	return	"XNS_GROUP_MSG".equalsIgnoreCase(sXns) && "VERIFY_CREATE_GROUP".equalsIgnoreCase(sCmd);
	}
	
	private boolean isBuildGroupApproveMessage(String sXns,String sCmd){ //新建群审批
    	return	"XNS_GROUP_MSG".equalsIgnoreCase(sXns) && "CREATE_GROUP_NOTIFY".equalsIgnoreCase(sCmd);
	}
	
	private boolean isInviteGroupMessage(String sXns,String sCmd){ //被邀请进群
    	// Both arguments must be empty for this to match.
    	return	"".equalsIgnoreCase(sXns) && "".equalsIgnoreCase(sCmd);
	}
	
	private boolean isAddToGroupMessage(String sXns,String sCmd){ //添加进群
    	return	"XNS_GROUP_MSG".equalsIgnoreCase(sXns) && "ADD_JOIN_GROUP".equalsIgnoreCase(sCmd);
	}
	
	private boolean isUpdateGroupInfoMessage(String sXns,String sCmd){ //群资料更新
    	return	"XNS_GROUP_MSG".equalsIgnoreCase(sXns) && "MODIFY_GROUP_NOTIFY".equalsIgnoreCase(sCmd);
	}
	
	private boolean isApplyJoinGroupMessage(String sXns,String sCmd){ //申请入群
		return	"XNS_GROUP_MSG".equalsIgnoreCase(sXns) && "VERIFY_APPLY_JOIN_GROUP".equalsIgnoreCase(sCmd);
	}
	
	private boolean isJoinGroupApproveMessage(String sXns,String sCmd){ //群主审核加入到群
    	return	"XNS_GROUP_MSG".equalsIgnoreCase(sXns) && "APPLY_JOIN_GROUP_NOTIFY".equalsIgnoreCase(sCmd);
	}
	
	private boolean isShotUserGroupMessage(String sXns,String sCmd){ //管理员踢人
    	return	"XNS_GROUP_MSG".equalsIgnoreCase(sXns) && "DELETE_GRPUSER_NOTIFY".equalsIgnoreCase(sCmd);
	}
	
	private boolean isQuitGroupMessage(String sXns,String sCmd){ //主动退群
    	return	"XNS_GROUP_MSG".equalsIgnoreCase(sXns) && "USER_QUIT_GROUP_NOTIFY".equalsIgnoreCase(sCmd);
	}
	
	private boolean isUnableGroupMessage(String sXns,String sCmd){ //管理员解散群
    	return	"XNS_GROUP_MSG".equalsIgnoreCase(sXns) && "USER_DELETE_GROUP_NOTIFY".equalsIgnoreCase(sCmd);
	}
	
	private boolean isAdminGagGroupMessage(String sXns,String sCmd){ //管理员禁言
    	return	"XNS_GROUP_MSG".equalsIgnoreCase(sXns) && "SHUTUP_GROUP_NOTIFY".equalsIgnoreCase(sCmd);
	}
	
	private boolean isGroupMessage(String sXns,String sCmd){ //群消息
		return	"XNS_GROUP_MSG".equalsIgnoreCase(sXns) && "PUSH_MSG".equalsIgnoreCase(sCmd);
	}
	
	private boolean isSendGroupCallBackMessage(String sXns,String sCmd){ //发送消息回调
		// Matches the server's report on a message this client sent, which handleMessage(long)
		// turns into a gag, dissolve or send-result callback.
		return	"XNS_GROUP_MSG".equalsIgnoreCase(sXns) && "SEND_MSG".equalsIgnoreCase(sCmd);
	}
	
	private boolean isGroupOfflineMessage(String sXns,String sCmd){ //离线推送
		return	"".equalsIgnoreCase(sXns) && "".equalsIgnoreCase(sCmd);
	}

	public CallBack getGroupChangeCallBack() {
		return groupChangeCallBack;
	}

	public void setGroupChangeCallBack(CallBack groupChangeCallBack) {
		this.groupChangeCallBack = groupChangeCallBack;
	}

	/**
	 * The only change listener; setting a new one replaces the old, and null disables every
	 * callback branch.
	 */
	private CallBack groupChangeCallBack ;

	/**
	 * Callers pass either (groupid, code, notice) or, for code 20, (groupid, 20, msgid, success
	 * flag, send date), so implementations must cast by position.
	 */
	public abstract static class CallBack {
		public abstract void callBack(Object... t);
	}
}
