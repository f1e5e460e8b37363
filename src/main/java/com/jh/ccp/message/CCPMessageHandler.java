/*
 * Turns native socket packets, given as handles, into stored chat data, group records, org-apply
 * records, server acknowledgements and listener callbacks. handleMessage reads the xns and cmd
 * fields of the packet and runs the first matching parser. Parsers pull named fields through
 * jni_socket_api, write through the DAO singletons, reply through CCPSocketApi, and finish in
 * summary or notification logic that decides whether to alert the user and how many messages count
 * as unread. All callers share one lazily created instance, so each listener field holds one
 * registration at a time. The static Count and GroupCount carry offline counts from one batch to
 * the next.
 */
package com.jh.ccp.message;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.jh.app.util.BaseToastV;
import com.jh.ccp.CCPAppinit;
import com.jh.ccp.bean.ChatEntity;
import com.jh.ccp.bean.GroupInfoDTO;
import com.jh.ccp.bean.MessageSummary;
import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.ccp.bean.PushMessage;
import com.jh.ccp.bean.UserInfoDTO;
import com.jh.ccp.dao.ChatContentDao;
import com.jh.ccp.dao.GroupDao;
import com.jh.ccp.dao.SummaryDao;
import com.jh.ccp.dao.UserInfoDao;
import com.jh.ccp.message.protocol.CCPSocketApi;
import com.jh.ccp.org.model.ApplyDTO;
import com.jh.ccp.org.model.ApplyOrgList;
import com.jh.ccp.org.model.ApplyOrgOfflineDTO;
import com.jh.ccp.org.model.ApproveDTO;
import com.jh.ccp.org.utils.callback.IAdminApproveMessageListener;
import com.jh.ccp.org.utils.callback.IApplyOrgAgreeMessageListener;
import com.jh.ccp.org.utils.callback.IApplyOrgMessageListener;
import com.jh.ccp.org.utils.callback.INewApplyMessageListener;
import com.jh.ccp.org.utils.dao.ApplyMessageDao;
import com.jh.ccp.utils.MessageUtils;
import com.jh.ccp.utils.NetUtils;
import com.jh.ccp.utils.NotifcationUtils;
import com.jh.ccp.utils.StoreUtils;
import com.jh.ccp.utils.StringUtils;
import com.jh.ccp.utils.VibratorUtil;
import com.jh.chatPlatformInterface.model.CCPAppConfig;
import com.jh.common.app.application.AppSystem;
import com.jh.common.messagecenter.IMessageHandler;
import com.jh.common.messagecenter.MessagePacket;
import com.jh.common.messagecenter.protocal.SocketException;
import com.jh.common.utils.DateUtils;
import com.jh.contact.util.IShareMessageHandler;
import com.jh.platformComponentInterface.Interface.IMessageListener;
import com.jh.socketc.jni_socket_api;
import com.jh.util.GsonUtil;
import com.pelmedor.commonlib.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息处理器，接收到socket的消息后，在此类中做通知显示的处理，
 * 持久化到数据库，消息监听通知，未读消息记录生成处理，此处非ui操作.
 * 
 */
public class CCPMessageHandler implements IMessageHandler, IShareMessageHandler, com.jh.platformComponentInterface.Interface.IMessageHandler {
    /**
     * Running total of offline single-chat messages. It grows with the new messages of every
     * batch, is passed as the unread count once the end-of-pack flag arrives, and then starts
     * again from 0.
     */
    public static int Count = 0;
    /**
     * Unlike Count, this is overwritten with the number of new entities in the current group
     * batch. When the end-of-pack batch arrives it therefore holds only that batch's size.
     * Example: batches with 4 and then 2 new messages give a summary count of 2. It is not reset
     * afterwards.
     */
    public static int GroupCount = 0;
    /**
     * Application context taken once from AppSystem. DAO lookups, toasts, broadcasts, string
     * resources and system services all go through it.
     */
    private Context con;
    /**
     * Pattern used to parse sendtime values of online messages, entity dates and send
     * confirmations. It has a millisecond field after a dot. Group creation times are parsed with
     * a null pattern instead.
     */
    private String formart = "yyyy-MM-dd HH:mm:ss.SSS";
    /**
     * Pending group built on the client before a create-group request. The create-group response
     * copies the server's group id into it, stores it and sets the field back to null. A response
     * that arrives while it is null stores nothing.
     */
    private GroupInfoDTO group;
    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static CCPMessageHandler handler;
    /**
     * Told about user-info changes, user status changes and, after each summary write, the chat id
     * whose summary changed.
     */
    private CCPMessageLisener.OnMessageReceiver messageReceiver;
    /**
     * Its onReceive return value in showMessage and showOfflineMessage decides whether a message
     * counts as seen. It is also handed every notification entity and every non-last offline
     * entity.
     */
    private CCPMessageLisener.OnChatReceiver chatReceiver;
    /**
     * Each listener slot below holds at most one callback. A setter call replaces the previous
     * one, and passing null stops those callbacks in the branches that check for null.
     */
    private CCPMessageLisener.OnUpdateMemberReceiver updateMemberReceiver;
    private CCPMessageLisener.OnQuitGroupListener quitListener;
    private CCPMessageLisener.OnDelMemberListener delListener;
    private CCPMessageLisener.OnAddMemberListener addListener;
    private CCPMessageLisener.OnCreateGroupListener createListener;
    private CCPMessageLisener.OnGetGroupListIdListener getGroupListIds;
    private CCPMessageLisener.OnGetGroupDetailListener getGroupDetailListener;
    private CCPMessageLisener.OnAddGroupListener addGroupListener;
    private CCPMessageLisener.OnGetGroupMembersListener getGroupMembers;
    private CCPMessageLisener.OnModifyGroupNamelListener modifyGroupNamelListener;
    private CCPMessageLisener.OnAdjustGroupLimitListener adjustGroup;
    /**
     * The four org-apply listeners are exposed through getters as well as setters, so callers can
     * read back the one that is registered.
     */
    private IApplyOrgAgreeMessageListener applyAgreeListener;
    private IApplyOrgMessageListener applyListener;
    private IAdminApproveMessageListener adminApproveListener;
    private INewApplyMessageListener newApplyMessageListener;

    /**
     * Private so that getInstance is the only way to obtain a handler. The context is captured
     * here and never replaced.
     */
    private CCPMessageHandler() {
        con = AppSystem.getInstance().getContext();
    }
    
    public GroupInfoDTO getGroup() {
        return group;
    }

    /**
     * Must be set before the create-group response is handled; otherwise that response stores no
     * group.
     */
    public void setGroup(GroupInfoDTO group) {
        this.group = group;
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances and split the
     * listener registrations between them.
     */
    public static synchronized CCPMessageHandler getInstance() {
    if (handler == null) {
            handler = new CCPMessageHandler();
        }
        return handler;
    }

    /**
     * Packets of this type carry no handle and are ignored. All work is done by the handle-based
     * overload below.
     */
    @Override
    public void handleMessage(MessagePacket pack) {

    }

    /**
     * Dispatch goes through the branches in order and only the first predicate that matches runs.
     * Most parsers are wrapped so that their checked or general exceptions are printed rather than
     * thrown, which lets the packet destroy call at the end be reached.
     */
    @Override
    public void handleMessage(long packId) {
        Log.e("handleMessage","beigin");
        // xns and cmd together select the branch. Both are passed on so that a parser can echo
        // them back in its acknowledgement.
        String xns = jni_socket_api.GetCommand(packId, "xns");
        String cmd = jni_socket_api.GetCommand(packId, "cmd");
        if (MessageUtils.isModifUserInfo(xns, cmd)) {
            try {
                parseModifUserInfoNotify(packId, xns,cmd);
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
        } else if (MessageUtils.isMicroShareNotify(xns, cmd)) {
            // Within share notifications, msgtype selects the sub-case. SHARE_MSG is acknowledged
            // because its flag is true here. FORBIDDEN_USER, ENABLE_USER and AGREE_USER are
            // forwarded as user status changes. Any other msgtype falls through without action.
            String msgtype = jni_socket_api.GetCommand(packId, "msgtype");
            if (msgtype.equals("SHARE_MSG")) {
                try {
                    parseMicroShareNotify(packId, xns,cmd, msgtype, true);
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
            } else if (msgtype.equals("FORBIDDEN_USER") || msgtype.equals("ENABLE_USER")
                    || msgtype.equals("AGREE_USER")) {
                try {
                    parseUserStatus(packId, xns, cmd, msgtype);
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
            }
        } else if (MessageUtils.isSingleChat(xns, cmd)) {
            try {
                parseSingleMessage(packId, xns, cmd);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } else if (MessageUtils.isGroupChat(xns, cmd)) {
            try {
                parseGroupMessage(packId, xns, cmd);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } else if (MessageUtils.isSingleChatOffline(xns, cmd)) {
            try {
                parseSingleOfflineMessage(packId,xns,cmd);
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
        } else if (MessageUtils.isGroupChatOffline(xns, cmd)) {
            try {
                parseGroupOfflineMessage(packId, xns, cmd);
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
        } else if(MessageUtils.isApproveOrgApply(xns,cmd)){
            // Join requests for the organization are processed only when the current user has the
            // add-employee permission. Otherwise the packet is dropped without a reply.
            if (OrgUserInfoDTO.getInstance().isHasAddEmployee()) {
                try {
                    parseApproveOrgApplyMessage(packId, xns, cmd);
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
            }
        } else if(MessageUtils.isApplyOrg(xns,cmd)){
            try {
                parseApplyMessage(packId);
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
        } else if(MessageUtils.isAdminApproveMessage(xns,cmd)){
            try {
                parseAdminApproveMessage(packId ,xns,cmd);
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
        } else if(MessageUtils.isApplyOrgAgree(xns,cmd)){
            try {
                parseApplyMessageAgree(packId);
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
        } else if(MessageUtils.isAccept(xns,cmd)){
            if (OrgUserInfoDTO.getInstance().isHasAddEmployee()) {
                try {
                    parseAcceptMessage(packId ,xns,cmd);
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
            }
        } else if(MessageUtils.isOfflineApplyOrgMessage(xns,cmd)){
            try {
                parseOfflineApplyOrgMessage(packId ,xns,cmd);
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
        } else if (MessageUtils.isSingleChatReq(xns, cmd)) {
            // Confirmations for sent single-chat and group-chat messages are handled the same way,
            // because updateChat looks the message up by msgid alone.
            try {
                updateChat(packId);
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
        } else if (MessageUtils.isGroupChatReq(xns, cmd)) {
            try {
                updateChat(packId);
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
        } else if (MessageUtils.isCreateGroupReq(xns, cmd)) {
            // Create-group response: ret equal to "1" means success, and any other value,
            // including a missing one, is treated as failure.
            String groupid = jni_socket_api.GetCommand(packId, "groupid");
            String ret = jni_socket_api.GetCommand(packId, "ret");
            String time = jni_socket_api.GetCommand(packId, "sendtime");
            if ("1".equals(ret)) {
                if (group != null) {
                    group.setGroupId(groupid);
                    GroupDao.getInstance(con).addGroup(group);
                    group = null;
                }
                // Without a registered listener the user still gets feedback. That feedback is a
                // short toast that reports the outcome.
                if(createListener == null){
                    BaseToastV.getInstance(con).showToastShort("创建成功");
                }else{
                    createListener.success(groupid, time);
                }
                
            } else {
                if(createListener == null){
                    BaseToastV.getInstance(con).showToastShort("创建失败");
                }else{
                    createListener.fail();
                }
            }
        } else if (MessageUtils.isGroupInviteReq(xns, cmd)) {
            // An invite response goes to both invite-related listeners, so the member-add flow and
            // the group-join flow can each react to the same packet.
            String groupid = jni_socket_api.GetCommand(packId, "groupid");
            String ret = jni_socket_api.GetCommand(packId, "ret");
            String time = jni_socket_api.GetCommand(packId, "sendtime");
            if ("1".equals(ret)) {
                if (addListener != null) {
                    addListener.success(groupid, time);
                }
                if (addGroupListener != null) {
                    addGroupListener.success(groupid);
                }
            } else {
                if (addListener != null) {
                    addListener.fail();
                }
                if (addGroupListener != null) {
                    addGroupListener.fail();
                }
            }
        } else if (MessageUtils.isDelGroupMemberReq(xns, cmd)) {
            // Delete-member and quit-group responses call their listeners without a null check, so
            // the matching listener must be registered before such a request is sent.
            String groupid = jni_socket_api.GetCommand(packId, "groupid");
            String ret = jni_socket_api.GetCommand(packId, "ret");
            String time = jni_socket_api.GetCommand(packId, "sendtime");
            if ("1".equals(ret)) {
                delListener.success(groupid, time);
            } else {
                delListener.fail();
            }
        } else if (MessageUtils.isQuitGroupReq(xns, cmd)) {
            String groupid = jni_socket_api.GetCommand(packId, "groupid");
            String ret = jni_socket_api.GetCommand(packId, "ret");
            if ("1".equals(ret)) {

                quitListener.success(groupid);
            } else {
                quitListener.fail();
            }
        } else if (MessageUtils.isGroupInfoReq(xns, cmd)) {
            // The next six branches handle responses to group queries and edits. Each delegates to
            // a helper that reads ret itself.
            try {
                saveGroup(packId);
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
        } else if (MessageUtils.isGroupListReq(xns, cmd)) {
            try {
                saveGroupList(packId);
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
        } else if (MessageUtils.isGroupListUsersReq(xns, cmd)) {
            try {
                saveGroupListUsers(packId);
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
        } else if (MessageUtils.isGroupMemberReq(xns, cmd)) {
            try {
                updateGroupMembers(packId);
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
        } else if (MessageUtils.isGroupNameReq(xns, cmd)) {
            try {
                updateGroupName(packId);
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
        } else if (MessageUtils.isGroupMAXReq(xns, cmd)) {
            try {
                setGroupMaxLimit(packId);
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
        } else if (MessageUtils.isGroupInviteNotify(xns, cmd)) { // 被邀请进群通知
            parseUsersinvitedNotify(packId, xns, cmd);
        } else if (MessageUtils.isGroupCreateNotify(xns, cmd)) { // 创建群通知
            parseCreateGroupNotify(packId, xns, cmd);
        } else if (MessageUtils.isDelMemberNotify(xns, cmd)) { // 删除群成员通知
            parseDelUsersNotify(packId, xns, cmd);
        } else if (MessageUtils.isQuitGroupNotify(xns, cmd)) {//退出群通知
            parseQuitNotify(packId, xns, cmd);
        } else if (MessageUtils.isModifGroupName(xns, cmd)) {//修改讨论组名称
            parseGroupNameNotify(packId, xns, cmd);
        } else if (MessageUtils.isModifGroupLimit(xns, cmd)) {//修改讨论组人数上限
            parseGroupLimitNotify(packId, xns, cmd);
        }
        // The native packet is released once the branch returns, so no parser may keep packId for
        // later use.
        jni_socket_api.DestroyPacket(packId);
        Log.e("handleMessage","end");
    }

    /**
     * Handles only SHARE_MSG share notifications and passes false, so no acknowledgement is sent.
     * Unlike handleMessage, this method does not destroy the packet.
     */
    @Override
    public void handleShareMessage(long packId) {
        String xns = jni_socket_api.GetCommand(packId, "xns");
        String cmd = jni_socket_api.GetCommand(packId, "cmd");
        if (MessageUtils.isMicroShareNotify(xns, cmd)) {
            String msgtype = jni_socket_api.GetCommand(packId, "msgtype");
            if (msgtype.equals("SHARE_MSG")) {
                try {
                    parseMicroShareNotify(packId, xns,cmd, msgtype,false);
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }
    /**
     * Handles a batch of offline org-apply messages only when the packet's appid and orgid match
     * the local app id and the orgId entry of appId.xml, compared case-insensitively. msgjson is
     * an array of positional arrays: [type, fromid, msgid, msg, joinid, agree, sendtime]. Each
     * entry is routed by its type, one notification is shown for the batch, and the batch is
     * acknowledged with the packet's msgid when reback is "1".
     */
    private void parseOfflineApplyOrgMessage(long packId, String xns, String cmd) throws UnsupportedEncodingException {
        String cAppid = CCPAppConfig.getAppId();
        String cOrgid = AppSystem.getInstance().readXMLFromAssets("appId.xml","orgId");
        String appid = jni_socket_api.GetCommand(packId, "appid");
        String orgid = jni_socket_api.GetCommand(packId, "orgid");
        String msgid = jni_socket_api.GetCommand(packId, "msgid");
        String msgjson = new String(jni_socket_api.GetCommand_GBK(packId, "msgjson"),"gbk");
        if(cAppid.equalsIgnoreCase(appid) && cOrgid.equalsIgnoreCase(orgid)){
            JSONArray jsonArray;
            ApplyOrgOfflineDTO entity = null;
            try {
                jsonArray = new JSONArray(msgjson);
                for(int i = 0; i < jsonArray.length(); i ++) {
                    entity = new ApplyOrgOfflineDTO();
                    // Each element is parsed again as its own JSON array. Entries shorter than
                    // seven items leave the later fields unset, and items past index 6 are
                    // ignored.
                    JSONArray jsonArray2 = new JSONArray(jsonArray.get(i).toString());
                    for(int j = 0; j < jsonArray2.length(); j ++){
                        if(j == 0){
                            entity.setType(jsonArray2.get(j).toString());
                        }else if(j == 1){
                            entity.setFromid(jsonArray2.get(j).toString());
                        }else if(j == 2){
                            entity.setMsgid(jsonArray2.get(j).toString());
                        }else if(j == 3){
                            entity.setMsg(jsonArray2.get(j).toString());
                        }else if(j == 4){
                            entity.setJoinid(jsonArray2.get(j).toString());
                        }else if(j == 5){
                            entity.setAgree(jsonArray2.get(j).toString());
                        }else if(j == 6){
                            entity.setSendtime(jsonArray2.get(j).toString());
                        }
                    }
                    // The entry's type takes the place of cmd in the usual message predicates, so
                    // offline entries reuse the same kind checks as live packets.
                    if(MessageUtils.isApproveOrgApply(xns,entity.getType())){
                        if (OrgUserInfoDTO.getInstance().isHasAddEmployee()) {
                            parseApproveOrgApplyOfflineMessage(entity,orgid,packId,xns,cmd);
                        }
                    }else if(MessageUtils.isAccept(xns,entity.getType())){
                        if (OrgUserInfoDTO.getInstance().isHasAddEmployee()) {
                            parseAcceptOfflineMessage(entity,orgid,packId,xns,cmd);
                        }
                    }else if(MessageUtils.isAdminApproveMessage(xns,entity.getType())){
                        parseAdminApproveOfflineMessage(entity,orgid,packId,xns,cmd);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs once after the loop and receives the last entity built. That is null when the
            // array was empty, or whatever was last assigned before a JSON error stopped the loop.
            NotifcationUtils.getInstance(con).showApplyOrgOfflineNotifcation(xns,entity);
            String reback = jni_socket_api.GetCommand(packId, "reback");
            if("1".equals(reback)){
                CCPSocketApi.getInstance(con).replyOfflineApply(msgid);
            }
        }
    }
    private void parseAdminApproveOfflineMessage(ApplyOrgOfflineDTO entity, String orgiid,
            long packId, String xns, String cmd)  throws UnsupportedEncodingException{
        
    }

    /**
     * Result of the user's own join request. On success the listener gets the server's msgid and
     * sendtime; on any other ret it gets sendFail.
     */
    private void parseApplyMessage(long packId) throws UnsupportedEncodingException {
        String sendtime = jni_socket_api.GetCommand(packId, "sendtime");
        String msgid = jni_socket_api.GetCommand(packId, "msgid");
        String req = jni_socket_api.GetCommand(packId, "ret");
        if ("1".equals(req)) {
            if(applyListener != null){
                applyListener.sendSuccess(msgid,sendtime);
            }
        } else {
            if(applyListener != null){
                applyListener.sendFail();
            }
        }
    }

    /**
     * The acknowledgement goes out before the listener is called. agree "1" means approved and "0"
     * means refused; any other value reaches no listener callback.
     */
    private void parseAdminApproveMessage(long packId, String xns,String cmd) throws UnsupportedEncodingException {
        String agree = jni_socket_api.GetCommand(packId, "agree");
        String orgid = jni_socket_api.GetCommand(packId, "orgid");
        String msgid = jni_socket_api.GetCommand(packId, "msgid");
        String back = jni_socket_api.GetCommand(packId, "reback");
        String msg = new String(jni_socket_api.GetCommand_GBK(packId, "msg"), "gbk");
        if("1".equals(back)){
            CCPSocketApi.getInstance(con).replyAdminApproveNotify(xns,cmd,msgid);
        }
        if("1".equals(agree)){
            if(adminApproveListener != null){
                adminApproveListener.agreeApply(orgid,msg,msgid);
            }
        }else if("0".equals(agree)){
            if(adminApproveListener != null){
                adminApproveListener.refuseApply(orgid,msg,msgid);
            }
        }
    }

    /**
     * An admin's decision on a join request, with msg holding ApproveDTO JSON. agree becomes the
     * stored approve type through Integer.parseInt, so it must be numeric when msg is present. "1"
     * also broadcasts the refresh action for the org user list. The acknowledgement is sent even
     * when msg is empty.
     */
    private void parseAcceptMessage(long packId, String xns,String cmd) throws UnsupportedEncodingException {
        String agree = jni_socket_api.GetCommand(packId, "agree");
        String msgid = jni_socket_api.GetCommand(packId, "msgid");
        String back = jni_socket_api.GetCommand(packId, "reback");
        String msg = new String(jni_socket_api.GetCommand_GBK(packId, "msg"), "gbk");
        if(!TextUtils.isEmpty(msg)){
            ApproveDTO dto = GsonUtil.parseMessage(msg, ApproveDTO.class);
            ApplyOrgList applyOrgList = new ApplyOrgList();
            applyOrgList.setFromid(dto.getFromid());
            applyOrgList.setOwnerid(OrgUserInfoDTO.getInstance().getUserId());
            applyOrgList.setApproveType(Integer.parseInt(agree));
            applyOrgList.setAdminName(dto.getAdminname());
            ApplyMessageDao.getInstance(con).updateAdminApproveMessage(applyOrgList);
            if("1".equals(agree)){
                notifyAddUserToUpdateDB();
            }
            if(newApplyMessageListener != null){
                newApplyMessageListener.notifyAdminApproveView(applyOrgList);
            }
        }
        if("1".equals(back)){
            CCPSocketApi.getInstance(con).replyAcceptMessage(xns,cmd,msgid);
        }
    }
    /**
     * Offline version of parseAcceptMessage, using the entity's fields instead of packet fields.
     * It sends no acknowledgement of its own, because the whole batch is acknowledged by its
     * caller.
     */
    private void parseAcceptOfflineMessage(ApplyOrgOfflineDTO dto, String orgiid,
            long packId, String xns,String cmd)  {
        String agree = dto.getAgree();
        String msg = dto.getMsg();
        if(!TextUtils.isEmpty(msg)){
            ApproveDTO dto1 = GsonUtil.parseMessage(msg, ApproveDTO.class);
            ApplyOrgList applyOrgList = new ApplyOrgList();
            applyOrgList.setFromid(dto1.getFromid());
            applyOrgList.setOwnerid(OrgUserInfoDTO.getInstance().getUserId());
            applyOrgList.setApproveType(Integer.parseInt(agree));
            applyOrgList.setAdminName(dto1.getAdminname());
            ApplyMessageDao.getInstance(con).updateAdminApproveMessage(applyOrgList);
            if("1".equals(agree)){
                notifyAddUserToUpdateDB();
            }
            if(newApplyMessageListener != null){
                newApplyMessageListener.notifyAdminApproveView(applyOrgList);
            }
        }
    }

    /**
     * Result of the user's own approval of a join request. On success the org user list refresh is
     * broadcast before the listener hears of it. On failure the listener receives the msgid so
     * that the request can be matched.
     */
    private void parseApplyMessageAgree(long packId) throws UnsupportedEncodingException {
        String sendtime = jni_socket_api.GetCommand(packId, "sendtime");
        String msgid = jni_socket_api.GetCommand(packId, "msgid");
        String req = jni_socket_api.GetCommand(packId, "ret");
        if ("1".equals(req)) {
            notifyAddUserToUpdateDB();
            if(applyAgreeListener != null){
                applyAgreeListener.sendSuccess(msgid,sendtime);
            }
        } else {
            if(applyAgreeListener != null){
                applyAgreeListener.sendFail(msgid);
            }
        }
    }

    /**
     * Sends a plain broadcast with no extras. Any component that keeps the org user list in the
     * database can listen for this action and reload.
     */
    private void notifyAddUserToUpdateDB(){
        Intent intent = new Intent("approve_org_user_update");
        con.sendBroadcast(intent);
    }
    /**
     * Server confirmation of a message this client sent. The stored entity is found by the current
     * user and msgid. A file type of 1 plays the sent sound, the date is replaced by the server
     * sendtime, and the entity is handed to CCPAppinit.notifyData. A non-"1" ret or an unknown
     * msgid changes nothing.
     */
    private void updateChat(long packId) throws UnsupportedEncodingException {
        String msgid = jni_socket_api.GetCommand(packId, "msgid");
        String sendtime = jni_socket_api.GetCommand(packId, "sendtime");
        String ret = jni_socket_api.GetCommand(packId, "ret");
        if ("1".equals(ret)) {
            ChatEntity entity = ChatContentDao.getInstance(con).getChatEntityToMsgId(getCurrentUserId(), msgid);
            if (entity != null) {
                if (1 == entity.getFiletype()) {
                    CCPAppinit.getInstance(con).startSound();
                }

                // 2 is the same isfail value that initEntity gives to messages received from the
                // server.
                entity.setIsfail(2);
                Date date = DateUtils.dealString2Date(sendtime, formart);
                entity.setDate(date);
                CCPAppinit.getInstance(con).notifyData(entity);
            }
        }
    }

    /**
     * The member count passed to the listener is the number of ids json2List finds in the grpusers
     * string. Example: ["a","b","c"] gives 3.
     */
    private void updateGroupMembers(long packId) throws UnsupportedEncodingException {

        String req = jni_socket_api.GetCommand(packId, "ret");
        if ("1".equals(req)) {
            String groupid = jni_socket_api.GetCommand(packId, "groupid");
            String grpusers = jni_socket_api.GetCommand(packId, "grpusers");
            int count = StringUtils.json2List(grpusers).size();
            if(getGroupMembers != null){
                getGroupMembers.success(groupid,grpusers,count);
            }
        } else {
            if(getGroupMembers != null){
                getGroupMembers.fail();
            }
        }
    }
    private void setGroupMaxLimit(long packId) throws UnsupportedEncodingException {

        String req = jni_socket_api.GetCommand(packId, "ret");
        if ("1".equals(req)) {
            if(adjustGroup != null){
                adjustGroup.success();
            }
        } else {
            if(adjustGroup != null){
                adjustGroup.fail();
            }
        }
    }

    /**
     * Response to fetchGroupInfo. The find flag for this group is cleared before ret is checked,
     * so a failed fetch can still be requested again by isGroup. On success the group is rebuilt
     * from the packet and stored for the current user.
     */
    private void saveGroup(long packId) throws UnsupportedEncodingException {

        String req = jni_socket_api.GetCommand(packId, "ret");
        String groupid = jni_socket_api.GetCommand(packId, "groupid");
        StoreUtils.getInstance().setFindGroup(con,groupid,false);
        if ("1".equals(req)) {
            String managerid = jni_socket_api.GetCommand(packId, "managerid");
            String time = jni_socket_api.GetCommand(packId, "createtime");
            String grpusers = jni_socket_api.GetCommand(packId, "grpusers");
            String grpname = new String(jni_socket_api.GetCommand_GBK(packId, "grpname"), "gbk");
            GroupInfoDTO group = new GroupInfoDTO();
            group.setOwnerid(getCurrentUserId());
            group.setGroupId(groupid);
            group.setGroupName(grpname);
            group.setMembers(grpusers);
            group.setNameVisible(true);
            if (!TextUtils.isEmpty(time)) {
                group.setCreateTime(DateUtils.dealString2Date(time, null));
            }
            group.setManagerid(managerid);
            group.setPhotoUrl(createGroupUrl(StringUtils.json2List(grpusers)));
            // Count comes from splitting on commas. Example: ["a","b","c"] gives 3. An empty
            // grpusers string still gives 1, because splitting an empty string yields one element.
            group.setCount(grpusers.split(",").length);
            GroupDao.getInstance(con).addGroup(group);
            if(getGroupDetailListener!= null){
                getGroupDetailListener.success(groupid);
            }
        } else {
            if(getGroupDetailListener!= null){
               getGroupDetailListener.fail();
            }
        }
    }

    /**
     * Group list response. grplist is decoded from GBK and parsed into rows, and rows with fewer
     * than five items are skipped. Columns are 0 id, 1 name, 2 manager, 3 create time, 5 member
     * count and 6 member limit; 5 and 6 are read only when a row has at least seven items.
     * fail(true) reports a successful reply with no usable rows, and fail(false) reports a server
     * failure.
     */
    private void saveGroupList(long packId) throws UnsupportedEncodingException {
        String req = jni_socket_api.GetCommand(packId, "ret");
        if ("1".equals(req)) {
            String grplistString = new String(jni_socket_api.GetCommand_GBK(packId, "grplist"), "gbk");

            List<List> grpList = CCPMessageParse.parseListData(grplistString);
            if(grpList == null || grpList.size() == 0){
                if(getGroupListIds != null){
                    getGroupListIds.fail(true);
                }
                return;
            }
            List<String> groupIds = new ArrayList<String>();
            List<GroupInfoDTO> groupInfos = new ArrayList<GroupInfoDTO>();
            for (int i = 0; i < grpList.size(); i++) {
                List<String> tempList = grpList.get(i);
                if(tempList == null || tempList.size() < 5){
                    continue;
                }
                groupIds.add(tempList.get(0));

                GroupInfoDTO group = new GroupInfoDTO();
                group.setOwnerid(getCurrentUserId());
                group.setGroupId(tempList.get(0));
                group.setGroupName(tempList.get(1));
                group.setManagerid(tempList.get(2));
                group.setNameVisible(true);
                if (!TextUtils.isEmpty(tempList.get(3))) {
                    group.setCreateTime(DateUtils.dealString2Date(tempList.get(3), null));
                }
                if (tempList.size() >= 7) {
                    group.setCount(StringUtils.parseInt(tempList.get(5)));
                    group.setMaxMembers(StringUtils.parseInt(tempList.get(6)));
                }
                groupInfos.add(group);

            }
            if(groupInfos.size() > 0){
                // The DAO receives the whole list in one call, and the listener gets the same
                // objects that were written.
                GroupDao.getInstance(con).addGroupInfoAndClearTable(groupInfos);
                if(getGroupListIds != null){
                    getGroupListIds.success(groupInfos);
                }
            }else{
                if(getGroupListIds != null){
                    getGroupListIds.fail(true);
                }
            }
        } else {
            if(getGroupListIds != null){
                getGroupListIds.fail(false);
            }
        }
    }
    /**
     * Like saveGroupList, except that column 5 is a nested list of user ids rather than a count.
     * Its toString with spaces removed becomes the stored members string. Example: [u1, u2]
     * becomes [u1,u2], giving a count of 2.
     */
    private void saveGroupListUsers(long packId) throws UnsupportedEncodingException {
        String req = jni_socket_api.GetCommand(packId, "ret");
        if ("1".equals(req)) {
            String grplistString = new String(jni_socket_api.GetCommand_GBK(packId, "grplist"), "gbk");

            List<List> grpList = CCPMessageParse.parseListData(grplistString);
            if(grpList == null || grpList.size() == 0){
                if(getGroupListIds != null){
                    getGroupListIds.fail(true);
                }
                return;
            }
            List<GroupInfoDTO> groupInfos = new ArrayList<GroupInfoDTO>();
            for (int i = 0; i < grpList.size(); i++) {
                List<Object> tempList = grpList.get(i);
                if(tempList == null || tempList.size() < 5){
                    continue;
                }

                GroupInfoDTO group = new GroupInfoDTO();
                group.setOwnerid(getCurrentUserId());
                group.setGroupId(tempList.get(0).toString().trim());
                group.setGroupName(tempList.get(1).toString().trim());
                group.setNameVisible(true);
                group.setManagerid(tempList.get(2).toString().trim());

                String time = tempList.get(3).toString().trim();
                if (!TextUtils.isEmpty(time)) {
                    group.setCreateTime(DateUtils.dealString2Date(time, null));
                }
                // With exactly six items, get(6) throws inside the try. Members, photo and count
                // have already been set by then, the limit stays unset, and the group is still
                // added.
                if (tempList.size() >= 6) {
                    try {
                        ArrayList<String> grpusers = (ArrayList<String>) tempList.get(5);
                        String userIds = grpusers.toString().replaceAll(" ", "");
                        group.setMembers(userIds);
                        group.setPhotoUrl(createGroupUrl(StringUtils.json2List(userIds)));
                        group.setCount(userIds.split(",").length);
                        group.setMaxMembers(StringUtils.parseInt(tempList.get(6).toString().trim()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                groupInfos.add(group);

            }
            if(groupInfos.size() > 0){
                GroupDao.getInstance(con).addGroupInfoAndClearTable(groupInfos);
                if(getGroupListIds != null){
                    getGroupListIds.success(groupInfos);
                }
            }else{
                if(getGroupListIds != null){
                    getGroupListIds.fail(true);
                }
            }
        } else {
            if(getGroupListIds != null){
                getGroupListIds.fail(false);
            }
        }
    }
    /**
     * Result of this client's own rename request. On success the listener gets the group id and
     * the server sendtime.
     */
    private void updateGroupName(long packId) throws UnsupportedEncodingException {
        String req = jni_socket_api.GetCommand(packId, "ret");
        if ("1".equals(req)) {
            String groupid = jni_socket_api.GetCommand(packId, "groupid");
            String time = jni_socket_api.GetCommand(packId, "sendtime");
            if(modifyGroupNamelListener != null){
                modifyGroupNamelListener.success(groupid,time);
            }
        } else {
            if(modifyGroupNamelListener != null){
                modifyGroupNamelListener.fail();
            }
        }
    }

    /**
     * Forwards only the sender's id. The receiver is expected to reload that user's details
     * itself.
     */
    private void parseModifUserInfoNotify(long packId, String xns, String cmd) throws UnsupportedEncodingException {
        String fromuid = jni_socket_api.GetCommand(packId, "fromuid");
        if(messageReceiver != null){
            messageReceiver.onModifUser(fromuid);
        }
    }

    /**
     * The msg field is read and decoded but not kept. An acknowledgement goes out only when flag
     * is true and reback is "1".
     */
    private void parseMicroShareNotify(long packId, String xns, String cmd, String msgtype,boolean flag) throws UnsupportedEncodingException {
        new String(jni_socket_api.GetCommand_GBK(packId, "msg"), "gbk");
        String reback = jni_socket_api.GetCommand(packId, "reback");
        if(flag && reback.equals("1")){
            String msgid = jni_socket_api.GetCommand(packId, "msgid");
            CCPSocketApi.getInstance(con).replyShareNotify(xns, cmd, msgtype, msgid);
        }
    }
  //退出群
    private void parseQuitNotify(long packId, String xns, String cmd) {
        // Someone left a group. The quitter is removed from the stored member list. If the quitter
        // was the manager, newmgr takes over. The notice text depends on whether a new manager was
        // named.
        String content = "";
        String groupid = jni_socket_api.GetCommand(packId, "groupid");
        String quituser = jni_socket_api.GetCommand(packId, "quituser");
        String newmgr = jni_socket_api.GetCommand(packId, "newmgr");
        String time = jni_socket_api.GetCommand(packId, "sendtime");
        String msgid = jni_socket_api.GetCommand(packId, "msgid");
        String id = OrgUserInfoDTO.getInstance().getUserId();
        GroupInfoDTO group = GroupDao.getInstance(con).findGroup(id, groupid);
        if(group!=null){
            ArrayList<String> members = StringUtils.json2List(group.getMembers());
            members.remove(quituser);
            String json = GsonUtil.toJson(members);
            group.setMembers(json);
            group.setPhotoUrl(createGroupUrl(members));
            group.setCount(members.size());
            if(quituser.equals(group.getManagerid())){
                group.setManagerid(newmgr);
            }
            GroupDao.getInstance(con).updateGroup(group);
        }
        UserInfoDTO user_info = UserInfoDao.getInstance(con).getUserInfo(quituser);
        // With a new manager, the two-name format is filled with the quitter's and the new
        // manager's names, using an empty string for either one that is not stored locally.
        // Without one, the text is built only when the quitter's name is known, otherwise content
        // stays empty. Either way the notice is saved.
        if (newmgr != null && !newmgr.equals("")) {
            UserInfoDTO new_manager = UserInfoDao.getInstance(con).getUserInfo(newmgr);
            content = String.format(con.getString(R.string.str_quit_group_manager),
                    user_info != null ? user_info.getName() : "", new_manager != null ? new_manager.getName() : "");
        }else {
            if (user_info!= null && user_info.getName() != null) {
                 content = String.format(con.getString(R.string.str_quit_group),user_info.getName());
            }
        }
        if (saveNotifyMessage(content,time,groupid,msgid,false)) {
            CCPSocketApi.getInstance(con).replyGroupNotify(xns, cmd, msgid);
        }
    }
    //邀你进群
    private void parseUsersinvitedNotify(long packId, String xns, String cmd) {
        // Invites that the current user sent are skipped here, since they are handled by that
        // user's own response path. For other invites, members are merged only if the group is
        // known locally.
        String id = OrgUserInfoDTO.getInstance().getUserId();
        String managerid = jni_socket_api.GetCommand(packId, "fromuid");
        if (!id.equals(managerid)) {
            boolean isAdd = true;
            String groupid = jni_socket_api.GetCommand(packId, "groupid");
            String user = jni_socket_api.GetCommand(packId, "usersinvited");
            String time = jni_socket_api.GetCommand(packId, "sendtime");
            String msgid = jni_socket_api.GetCommand(packId, "msgid");

            // isInvalidGroup returns true only when the group is stored with a non-empty member
            // list. When the group is missing it requests the group info and returns false, and
            // the notice is then saved without any local member update.
            if(isInvalidGroup(id,groupid)){
                GroupInfoDTO group = GroupDao.getInstance(con).findGroup(id, groupid);
                ArrayList<String> users = StringUtils.json2List(user);
                ArrayList<String> members = StringUtils.json2List(group.getMembers());
                // The loop stops at the first invitee who is already a member and cancels both the
                // update and the notice. Example: members [a,b] with invited [c,b] adds c to the
                // local list, then finds b, so nothing is saved and no reply is sent.
                for(String str : users){
                    if(members.contains(str)){
                        isAdd = false;
                        break;
                    }else{
                        members.add(str);
                    }
                }
                if(isAdd){
                    String json = GsonUtil.toJson(members);
                    group.setMembers(json);
                    group.setPhotoUrl(createGroupUrl(members));
                    group.setCount(members.size());
                    group.setInvalid(false);
                    GroupDao.getInstance(con).updateGroup(group);
                }
            }

            if (isAdd) {
                String content = createNotifyMessage(user, managerid,R.string.str_usersinvited_group_notify);
                if (saveNotifyMessage(content, time, groupid, msgid, false)) {
                    CCPSocketApi.getInstance(con).replyGroupNotify(xns, cmd, msgid);
                }
            }
        }
    }

    //删除群成员
    private void parseDelUsersNotify(long packId, String xns, String cmd) {
        // Removal notice from another member. isDel becomes true when the current user is among
        // the removed ids. It marks the group invalid and is passed on to the chat receiver. If
        // the group is not stored locally, the notice is still saved with isDel false.
        String id = OrgUserInfoDTO.getInstance().getUserId();
        String managerid = jni_socket_api.GetCommand(packId, "fromuid");
        if (!id.equals(managerid)) {
            boolean isDel = false;
            String groupid = jni_socket_api.GetCommand(packId, "groupid");
            String user = jni_socket_api.GetCommand(packId, "delusers");
            String time = jni_socket_api.GetCommand(packId, "sendtime");
            String msgid = jni_socket_api.GetCommand(packId, "msgid");
            GroupInfoDTO group = GroupDao.getInstance(con).findGroup(id, groupid);
            if(group != null){
                ArrayList<String> users = StringUtils.json2List(user);
                ArrayList<String> members = StringUtils.json2List(group.getMembers());
                members.removeAll(users);
                String json = GsonUtil.toJson(members);
                group.setMembers(json);
                group.setCount(members.size());
                group.setPhotoUrl(createGroupUrl(members));

                isDel = users.contains(id);
                group.setInvalid(isDel);
                GroupDao.getInstance(con).updateGroup(group);
            }

            String content = createNotifyMessage(user, managerid,R.string.str_delusers_group_notify);
            if (saveNotifyMessage(content, time, groupid, msgid, isDel)) {
                CCPSocketApi.getInstance(con).replyGroupNotify(xns, cmd, msgid);
            }
        }
    }

    //被拉进群
    private void parseCreateGroupNotify(long packId, String xns, String cmd) {
        // Group created by someone else with the current user in it. isGroup requests the group
        // info when the group is not stored locally. The notice lists grpusers without the
        // creator, because createUserName removes the manager id.
        String id = OrgUserInfoDTO.getInstance().getUserId();
        String managerid = jni_socket_api.GetCommand(packId, "fromuid");
        if (!id.equals(managerid)) {
            String groupid = jni_socket_api.GetCommand(packId, "groupid");
            isGroup(id, groupid);

            String user = jni_socket_api.GetCommand(packId, "grpusers");
            String time = jni_socket_api.GetCommand(packId, "sendtime");
            String msgid = jni_socket_api.GetCommand(packId, "msgid");

            String content = createNotifyMessage(user, managerid,R.string.str_usersinvited_group_notify);
            if (saveNotifyMessage(content, time, groupid, msgid,false)) {
                CCPSocketApi.getInstance(con).replyGroupNotify(xns, cmd, msgid);
            }
        }
    }
    /**
     * The stored name is updated only when isGroup finds the group with members; otherwise isGroup
     * requests the group info. The notice is the sender's name, or an empty string when the sender
     * is unknown, followed by the formatted resource text.
     */
    private void parseGroupNameNotify(long packId, String xns, String cmd) {
        String groupname = "";
        String content;
        String managerName = "";
        String id = OrgUserInfoDTO.getInstance().getUserId();
        String groupid = jni_socket_api.GetCommand(packId, "groupid");
        String fromuid = jni_socket_api.GetCommand(packId, "fromuid");
        String msgid = jni_socket_api.GetCommand(packId, "msgid");
        String time = jni_socket_api.GetCommand(packId, "sendtime");
        try {
            groupname = new String(jni_socket_api.GetCommand_GBK(packId, "groupname"),"gbk");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (isGroup(id, groupid)){
            GroupDao.getInstance(con).updateGroupName(getCurrentUserId(), groupid, groupname);
        }
        UserInfoDTO managerInfo = UserInfoDao.getInstance(con).getUserInfo(fromuid);
        if ( managerInfo != null) {
             managerName = managerInfo.getName();
        }
        content = managerName + String.format(con.getResources().getString(R.string.str_modify_group_name),groupname);
        if (saveNotifyMessage(content, time, groupid, msgid,false)) {
            CCPSocketApi.getInstance(con).replyGroupNotify(xns, cmd, msgid);
        }
    }
    /**
     * maxnum goes through Integer.parseInt when the group is known, so a non-numeric or empty
     * value raises NumberFormatException from this handler. It also ends up inside the notice
     * text.
     */
    private void parseGroupLimitNotify(long packId, String xns, String cmd) {
        String maxnum = "";
        String content;
        String managerName ="";
        String id = OrgUserInfoDTO.getInstance().getUserId();
        String groupid = jni_socket_api.GetCommand(packId, "groupid");
        String fromuid = jni_socket_api.GetCommand(packId, "fromuid");
        String msgid = jni_socket_api.GetCommand(packId, "msgid");
        String time = jni_socket_api.GetCommand(packId, "sendtime");
        try {
            maxnum = new String(jni_socket_api.GetCommand_GBK(packId, "maxnum"),"gbk");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (isGroup(id, groupid)){
            GroupDao.getInstance(con).updateGroupLimit(getCurrentUserId(), groupid,Integer.parseInt(maxnum));
        }
        UserInfoDTO managerInfo = UserInfoDao.getInstance(con).getUserInfo(fromuid);
        if ( managerInfo != null) {
             managerName = managerInfo.getName();
        }
        content = managerName + String.format(con.getResources().getString(R.string.str_modify_group_limit),maxnum) ;
        if (saveNotifyMessage(content, time, groupid, msgid,false)) {
            CCPSocketApi.getInstance(con).replyGroupNotify(xns, cmd, msgid);
        }
    }

    /**
     * msgtype is one of the three status values chosen in handleMessage. It is passed through
     * together with the affected user ids parsed from the users field.
     */
    private void parseUserStatus(long packId, String xns, String cmd, String msgtype) throws UnsupportedEncodingException {
        String users = jni_socket_api.GetCommand(packId, "users");
        List<String> userids = StringUtils.json2List(users);
        if (null != messageReceiver) {
            messageReceiver.onEBCUser(msgtype, userids);
        }
    }

    /**
     * The acknowledgement is sent before the message is built and stored. initOnlineEntity writes
     * the entity to the database, and the summary then counts it as one unread message.
     */
    private void parseSingleMessage(long packId, String xns, String cmd) throws Exception {
        String msgid = jni_socket_api.GetCommand(packId, "msgid");
        String time = jni_socket_api.GetCommand(packId, "sendtime");

        CCPSocketApi.getInstance(con).replySingleMessage(xns, cmd, msgid);
        ChatEntity entity = initOnlineEntity(msgid, packId, time,1);
        createSummary(entity, 1);
    }

    /**
     * touid is the current user, so isGroup checks that user's copy of the group and requests its
     * info if needed. The message is still stored, with chattype 0 and the group id as chat id.
     */
    public void parseGroupMessage(long packId, String xns, String cmd) throws Exception {
        String touid = jni_socket_api.GetCommand(packId, "touid");
        String groupid = jni_socket_api.GetCommand(packId, "groupid");
        String msgid = jni_socket_api.GetCommand(packId, "msgid");
        String time = jni_socket_api.GetCommand(packId, "sendtime");

        CCPSocketApi.getInstance(con).replyGroupMessage(xns, cmd, groupid, msgid);
        isGroup(touid, groupid);
        ChatEntity entity = initOnlineEntity(msgid, packId, time,0);
        createSummary(entity, 1);
    }
    /**
     * One batch of offline single-chat messages. msgids is echoed back as the batch
     * acknowledgement. Messages already stored for touid are skipped, the rest are written in one
     * call, and their count is added to Count. Example: a batch with 3 new messages and isendpack
     * "0" leaves Count at 3, and a following end batch with 2 new messages builds a summary with
     * count 5.
     */
    private void parseSingleOfflineMessage(long packId, String xns, String cmd) throws UnsupportedEncodingException{

        String fromuid = jni_socket_api.GetCommand(packId, "fromuid");
        String touid = jni_socket_api.GetCommand(packId, "touid");
        String packid = jni_socket_api.GetCommand(packId, "msgids");
        String isendpack = jni_socket_api.GetCommand(packId, "isendpack");
        String msgjson = new String(jni_socket_api.GetCommand_GBK(packId, "msgjson"),"gbk");
        List<CCPMessageParse.MsgEntity> msgList = new CCPMessageParse().parseSingleOffMessageJson(msgjson);
        // An empty or unparseable batch returns before the acknowledgement, so nothing is
        // acknowledged for it.
        if(msgList == null || msgList.size() == 0){
            return;
        }
        CCPSocketApi.getInstance(con).replySingleOfflineMessage(xns, cmd, packid);
        List<ChatEntity> entities = new ArrayList<ChatEntity>();
        for(int i = 0; i < msgList.size(); i ++){
            CCPMessageParse.MsgEntity tempList = msgList.get(i);
            String msgid = tempList.getMsgId();
            if (!ChatContentDao.getInstance(con).isExistChat(touid,msgid)) {
                entities.add(initOfflineEntity(tempList,msgid,fromuid,touid,1));
            } 
            // Writing, counting and summarising are done inside the loop but only at the last
            // index, so each runs once per batch after every message id has been checked.
            if(i == msgList.size() - 1){
                ChatContentDao.getInstance(con).addChatContent(entities);
                Count+=entities.size();
                if(isendpack.equals("1")){
                    // The summary is built only on the final batch. Count includes the new
                    // messages of every batch received since the last summary.
                    createOfflineSummary(entities,Count);
                    Count = 0;
                }
            }
        }
    }
    /**
     * Group version of the offline batch handler. isGroup runs before parsing, so an unknown group
     * is requested even when the batch is empty. The group id serves as chat id, and each
     * message's own sender becomes the fromid.
     */
    private void parseGroupOfflineMessage(long packId, String xns, String cmd) throws UnsupportedEncodingException {

        String groupid = jni_socket_api.GetCommand(packId, "groupid");
        String touid = jni_socket_api.GetCommand(packId, "touid");
        String packid = jni_socket_api.GetCommand(packId, "msgids");
        String isendpack = jni_socket_api.GetCommand(packId, "isendpack");
        String msgjson = new String(jni_socket_api.GetCommand_GBK(packId, "msgjson"),"gbk");
        isGroup(touid, groupid);
        List<CCPMessageParse.MsgEntity> msgList = new CCPMessageParse().parseGroupOffMessageJson(msgjson);
        if(msgList == null || msgList.size() == 0){
            return;
        }
        CCPSocketApi.getInstance(con).replyGroupOfflineMessage(xns, cmd, packid);
        List<ChatEntity> entities = new ArrayList<ChatEntity>();
        for(int i = 0; i < msgList.size(); i ++){
            CCPMessageParse.MsgEntity tempList = msgList.get(i);
            String msgid = tempList.getMsgId();
            if (!ChatContentDao.getInstance(con).isExistChat(touid,msgid)) {
                entities.add(initOfflineEntity(tempList,msgid,groupid,touid,0));
            } 
            if(i == msgList.size() - 1){
                ChatContentDao.getInstance(con).addChatContent(entities);
                GroupCount=entities.size();
                if(isendpack.equals("1")){
                    createOfflineSummary(entities,GroupCount);
                }
            }
        }
    }
    /**
     * Live join request for admins. It is stored as an ApplyOrgList with approve type 2 and isread
     * 0. A system notification appears only when the approval activity is not on top, and the
     * listener is told to refresh. The acknowledgement is sent when reback is "1", even when msg
     * is empty.
     */
    private void parseApproveOrgApplyMessage(long packId, String xns, String cmd) throws UnsupportedEncodingException {

        String fromuid = jni_socket_api.GetCommand(packId, "fromuid");
        String msgid = jni_socket_api.GetCommand(packId, "msgid");
        String orgid = jni_socket_api.GetCommand(packId, "orgid");
        String sendtime = jni_socket_api.GetCommand(packId, "sendtime");
        String msg = new String(jni_socket_api.GetCommand_GBK(packId, "msg"),"gbk");
        if(!TextUtils.isEmpty(msg)){
            ApplyDTO apply = GsonUtil.parseMessage(msg, ApplyDTO.class);
            ApplyOrgList applyOrgList = new ApplyOrgList();
            applyOrgList.setApproveType(2);
            applyOrgList.setMsgid(msgid);
            applyOrgList.setFromid(fromuid);
            applyOrgList.setOrgid(orgid);
            applyOrgList.setOwnerid(OrgUserInfoDTO.getInstance().getUserId());
            applyOrgList.setIsread(0);
            // Any exception while copying fields or storing is printed here, and the method goes
            // on to the notification and listener calls.
            try {
                applyOrgList.setName(apply.getUsername());
                applyOrgList.setUrl(apply.getHeaderIcon());
                applyOrgList.setReason(apply.getContent());
                applyOrgList.setAccount(apply.getUseraccount());
                applyOrgList.setTime(sendtime);
                ApplyMessageDao.getInstance(con).addApplyMessage(applyOrgList);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(!runOnUI("com.jh.ccp.org.activity.ApproveApplyOrgMessageActivity")){
                NotifcationUtils.getInstance(con).showApplyOrgNotifcation(applyOrgList);
            }
            if(newApplyMessageListener != null){
                newApplyMessageListener.notifyView();
            }
        }
        String reback = jni_socket_api.GetCommand(packId, "reback");
        if(reback.equals("1")){
            CCPSocketApi.getInstance(con).replyApproveOrgApplyMessage(xns, cmd, msgid);
        }
    }
    
    /**
     * Offline version of the join request handler. Backslashes are removed from msg first, because
     * the payload arrives escaped inside the outer JSON. Example: {\"username\":\"x\"} becomes
     * {"username":"x"}. The record is stored outside the try, so it is written even if copying
     * stops partway. No notification is shown here, because the caller shows one for the whole
     * batch.
     */
    private void parseApproveOrgApplyOfflineMessage(ApplyOrgOfflineDTO dto, String orgiid,
            long packId, String xns,String cmd)
            throws UnsupportedEncodingException {
        String fromuid = dto.getFromid();
        String msgid = dto.getMsgid();
        String orgid = orgiid;
        String sendtime = dto.getSendtime();
        String msg = dto.getMsg();
        if(!TextUtils.isEmpty(msg)){
            msg = msg.replaceAll("\\\\", "");
            ApplyDTO apply = GsonUtil.parseMessage(msg, ApplyDTO.class);
            ApplyOrgList applyOrgList = new ApplyOrgList();
            applyOrgList.setApproveType(2);
            applyOrgList.setMsgid(msgid);
            applyOrgList.setFromid(fromuid);
            applyOrgList.setOrgid(orgid);
            applyOrgList.setOwnerid(OrgUserInfoDTO.getInstance().getUserId());
            applyOrgList.setIsread(0);
            try {
                applyOrgList.setName(apply.getUsername());
                applyOrgList.setUrl(apply.getHeaderIcon());
                applyOrgList.setReason(apply.getContent());
                applyOrgList.setAccount(apply.getUseraccount());
                applyOrgList.setTime(sendtime);
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            ApplyMessageDao.getInstance(con).addApplyMessage(applyOrgList);
        }
    }

    /**
     * Compares the class name of the top activity in the most recent task with the given name,
     * ignoring case. getRunningTasks(1) asks for at most one task.
     */
    private boolean runOnUI(String activityName){
        boolean result = false;
        ActivityManager am = (ActivityManager) con.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
        if(runningTaskInfos!=null){
             result = (runningTaskInfos.get(0).topActivity.getClassName()).equalsIgnoreCase(activityName);
        }
        return result;
    }
    
    /**
     * Users whose status code is neither 1 nor 2 get nothing: no alert and no summary write. If
     * chatReceiver accepts the entity, the chat counts as read. A locked or background app still
     * shows a notification, a foreground app may vibrate for 300 ms, and the count becomes 0.
     * Otherwise a notification is shown. The stored count is then added. Example: 3 stored plus 1
     * new gives 4, and 3 stored plus an accepted message gives 3.
     */
    private void showMessage(ChatEntity entity, MessageSummary summary) {
        int mUserCode = StoreUtils.getInstance().getUserStatusCode(con, this.getCurrentUserId()); //用户状态码
        if(mUserCode != 1 && mUserCode != 2){
            return;
        }
            String ownerid = getCurrentUserId();
            if (chatReceiver != null && chatReceiver.onReceive(entity, false)) {
                if (NetUtils.isKeyguard(con) || !MessageUtils.isForeground(con)) {
                    showNotifcation(summary);
                } else {
                    if (StoreUtils.getInstance().isNewInform(con, ownerid) && StoreUtils.getInstance().isShake(con, ownerid) && !StoreUtils.getInstance().getIsShield(con, getCurrentUserId(), summary.getChatid())) {
                        VibratorUtil.Vibrate(con, 300);
                    }
                }
                summary.setCount(0);
            } else {
                showNotifcation(summary);
            }
            SummaryDao dao = SummaryDao.getInstance(con);
            int count = dao.findSummaryCount(ownerid, summary.getChatid());
            summary.setCount(summary.getCount() + count);
            dao.updateMessageSummary(summary);
            if (messageReceiver != null) {
                messageReceiver.onMessage(summary.getChatid());
            }
    }
    /**
     * Same flow as showMessage but with the offline notification, whose count is the batch total.
     * Example: a summary count of 5 plus 2 stored gives 7. The new-inform and shield settings are
     * checked here only before vibrating.
     */
    private void showOfflineMessage(ChatEntity entity, MessageSummary summary) {
        int mUserCode = StoreUtils.getInstance().getUserStatusCode(con, this.getCurrentUserId()); //用户状态码
        if(mUserCode != 1 && mUserCode != 2){
            return;
        }
            String ownerid = getCurrentUserId();
            if (chatReceiver != null && chatReceiver.onReceive(entity, false)) {
                if (NetUtils.isKeyguard(con) || !MessageUtils.isForeground(con)) {
                    NotifcationUtils.getInstance(con).showOfflineNotifcation(summary);
                } else {
                    if (StoreUtils.getInstance().isNewInform(con, ownerid) && StoreUtils.getInstance().isShake(con, ownerid) && !StoreUtils.getInstance().getIsShield(con, getCurrentUserId(), summary.getChatid())) {
                        VibratorUtil.Vibrate(con, 300);
                    }
                }
                summary.setCount(0);
            } else {
                NotifcationUtils.getInstance(con).showOfflineNotifcation(summary);
            }
            SummaryDao dao = SummaryDao.getInstance(con);
            int count = dao.findSummaryCount(ownerid, summary.getChatid());
            summary.setCount(summary.getCount() + count);
            dao.updateMessageSummary(summary);
            if (messageReceiver != null) {
                messageReceiver.onMessage(summary.getChatid());
            }
    }


    /**
     * 显示系统通知
     */
    private void showNotifcation(MessageSummary summary) {
        // A notification appears only when the user has new-message alerts enabled and has not
        // shielded this chat.
        if (StoreUtils.getInstance().isNewInform(con, getCurrentUserId()) && !StoreUtils.getInstance().getIsShield(con, getCurrentUserId(), summary
                .getChatid())) {
            NotifcationUtils.getInstance(con).showNotifcation(summary);
        }
    }

    /**
     * 打开桌面
     */
    private void openDeskTop(long time) {

        // Broadcasts the screen-open action with the message time as a long extra named msgDate.
        Intent intent = new Intent();
        intent.setAction("com.jh.ccp.service.OPEN_SCREEN");
        intent.putExtra("msgDate", time);
        con.sendBroadcast(intent);
    }


    /**
     * 创建通知保存到数据库
     */
    private boolean saveNotifyMessage(String content, String time, String groupid, String msgId,boolean isDel) {
    	// The chat receiver and the member receiver are called whether or not the insert
    	// succeeded. The boolean returned is the DAO result, which callers use to decide whether
    	// to acknowledge the notice.
    	ChatEntity entity = createNotifyEntity(content, time, groupid,msgId);
        boolean result = ChatContentDao.getInstance(con).addChatContent(entity);
        if (null != chatReceiver) {
            chatReceiver.onReceive(entity,isDel);
        }
        if(updateMemberReceiver != null){
            updateMemberReceiver.onUpdateMember(groupid);
        }
        return result;
    }
    /**
     * Public form for notices raised outside socket handling. It always passes isDel false and
     * does not call the member-update receiver.
     */
    public boolean saveNotifyMessage(String content, String time,
            String groupid, String msgId) {
        ChatEntity entity = createNotifyEntity(content, time, groupid,msgId);
        boolean result = ChatContentDao.getInstance(con).addChatContent(entity);
        if (null != chatReceiver) {
            chatReceiver.onReceive(entity,false);
        }
        return result;
    }
    /**
     * The manager label starts as the default resource string. It becomes the literal 你 (you) when
     * the sender is the current user, or the stored name when that user is known. The format
     * string takes the listed user names first and the manager label second.
     */
    private String createNotifyMessage(String user, String managerid, int resID) {
        String id = OrgUserInfoDTO.getInstance().getUserId();
        String manager = con.getString(R.string.str_manager);

        if (managerid.equals(id)) {
            manager = "你";
        } else {
            UserInfoDTO userinfo = UserInfoDao.getInstance(con).getUserInfo(managerid);
            if (userinfo != null) {
                manager = userinfo.getName();
            }
        }
        String content = String.format(con.getString(resID), createUserName(user, managerid), manager);
        return content;
    }
    //生成讨论组头像url
    public String createGroupUrl(ArrayList<String> ids){
        // Returns an empty string whatever ids are passed, so every photoUrl this class sets is
        // empty.
        return "";
    }
    /**
     * Returns true only when the group is stored for the user with a member list that is neither
     * empty nor "[]". Otherwise the group info is requested, but only if no request is already
     * flagged. The flag is set after sending, and a SocketException leaves it unset so the next
     * call retries. A successful check, or any saveGroup response, clears the flag.
     */
    private boolean isGroup(String id, String groupid) {
        boolean result = true;
        GroupInfoDTO group = GroupDao.getInstance(con).findGroup(id, groupid);
        if (group == null || TextUtils.isEmpty(group.getMembers()) || group.getMembers().equals("[]")) {
            result =false;
            try {
                if (!StoreUtils.getInstance().isFindGroup(con,groupid)) {
                    
                    CCPSocketApi.getInstance(con).fetchGroupInfo(groupid);
                    StoreUtils.getInstance().setFindGroup(con, groupid, true);
                }
            } catch (SocketException e) {
                result = false;
            }
        } else {
            result = true;
            StoreUtils.getInstance().setFindGroup(con, groupid, false);
        }
        return result;
    }
    //是否失效群的判断
    private boolean isInvalidGroup(String id, String groupid) {
        boolean result = true;
        GroupInfoDTO group = GroupDao.getInstance(con).findGroup(id, groupid);
        if (group == null || TextUtils.isEmpty(group.getMembers())) {
            result =false;
            try{
                CCPSocketApi.getInstance(con).fetchGroupInfo(groupid);
            }catch (SocketException e) {
                result = false;
            }
        } else {
                //如果当前为失效群组更新失效群组，有新的成员被加到群里。
                if(group.isInvalid()){
                    try{
                        CCPSocketApi.getInstance(con).fetchGroupInfo(groupid);
                    }catch (SocketException e) {
                    }
                }
        }
        return result;
    }
    
    /**
     * Removes the manager from the listed ids, looks up stored users and joins their names with
     * commas, showing the current user as 你. Ids without stored info are left out, and none found
     * gives an empty string. Example: ids [m,a,b] with manager m and current user a gives "你,"
     * plus b's name, in the order the DAO returns them.
     */
    private String createUserName(String user, String managerid) {
        String id = OrgUserInfoDTO.getInstance().getUserId();
        ArrayList<String> users = StringUtils.json2List(user);
        if (!TextUtils.isEmpty(managerid)) {
            users.remove(managerid);
        }
        String userName = "";
        List<UserInfoDTO> infos = UserInfoDao.getInstance(con).getUserInfosByIds(users);
        if (infos.size() > 0) {
            userName = getUserName(infos, 0,id);
            for (int i = 1; i < infos.size(); i++) {
                userName = userName + "," + getUserName(infos, i,id);
            }
        }
        return userName;
    }

    /**
     * Returns 你 for the current user and the stored name for everyone else.
     */
    private String getUserName(List<UserInfoDTO> infos, int i,String id) {
        UserInfoDTO info = infos.get(i);
        String name = "";
        if (id.equals(info.getUserId())) {
            name = "你";
        } else {
            name = info.getName();
        }

        return name;
    }

    /**
     * Parses the msg JSON into a PushMessage. For file type 7 the content is rebuilt by
     * parsePicTxt from the raw JSON root. The chat id is the sender for single chat (chattype 1)
     * and the group id for group chat (chattype 0). The entity is stored before it is returned, so
     * callers only build summaries.
     */
    private ChatEntity initOnlineEntity(String msgid, long packId, String time,int chattype) throws Exception {
        String msg = new String(jni_socket_api.GetCommand_GBK(packId, "msg"), "gbk");
        String fromuid = jni_socket_api.GetCommand(packId, "fromuid");
        String touid = jni_socket_api.GetCommand(packId, "touid");

        PushMessage pushMessage = GsonUtil.parseMessage(msg, PushMessage.class);

        String content = pushMessage.getContent();
        int filetype = pushMessage.getFiletype();
        if (7 == filetype) {
            JSONObject root = new JSONObject(msg);
            content = CCPMessageParse.parsePicTxt(root,content);
        }
        String chatid = fromuid;
        if(chattype == 0) {
        	chatid = jni_socket_api.GetCommand(packId, "groupid");
        }
        
        ChatEntity entity = initEntity(touid, chatid,
                fromuid, msgid, content, filetype, chattype, time);
        
        ChatContentDao.getInstance(con).addChatContent(entity);
        return entity;
    }
    /**
     * For single chat, chaid is the other user, who is also the sender. For group chat, chaid is
     * the group and the sender comes from the message entry. The file type must be a numeric
     * string, otherwise parseInt throws. Unlike the online path, nothing is stored here.
     */
    private ChatEntity initOfflineEntity(CCPMessageParse.MsgEntity tempList, String msgid, String chaid,String touid,int chattype) {
        String content = tempList.getContent();
        String time = tempList.getDate();
        int filetype = Integer.parseInt(tempList.getFileType());
        String fromuid = chaid;
        if(chattype == 0){
            fromuid = tempList.getFromuId();
        }
        ChatEntity entity = initEntity(touid, chaid,fromuid
                , msgid, content, filetype,chattype,time);
        return entity;
    }
    private ChatEntity initEntity(String touid,String chaid,String fromuid,String msgid,String content
    		,int filetype,int chattype,String time){
    	 // An empty time falls back to the current moment. A non-empty one is parsed with the
    	 // millisecond pattern.
    	 Date date = new Date();
         if (!TextUtils.isEmpty(time)) {
             date = DateUtils.dealString2Date(time, formart);
         }
         // Every built entity gets isfail 2 and isread 1, and localDate records when it was built
         // on this device.
         ChatEntity entity = new ChatEntity();
         entity.setOwnerid(touid);
         entity.setChatid(chaid);
         entity.setFromid(fromuid);
         entity.setMessageid(msgid);
         entity.setContent(content);
         entity.setChattype(chattype);
         entity.setFiletype(filetype);
         entity.setIsfail(2);
         entity.setIsread(1);
         entity.setDate(date);
         entity.setLocalDate(new Date());
         return entity;
    }
    /**
     * Group notices use file type -1 and chattype 0. The group id serves as both chat id and
     * sender, and the current user as owner.
     */
    private ChatEntity createNotifyEntity(String content, String time, String chatid,String msgid) {
        String id = OrgUserInfoDTO.getInstance().getUserId();
        ChatEntity entity = initEntity(id, chatid,
                chatid, msgid, content, -1, 0, time);
        return entity;
    }

    /**
     * Summary state 2 is set, and topDate is the current time. Sender name and icon are filled
     * before showMessage so that listeners and notifications can show them.
     */
    private void createSummary(ChatEntity entity, int count) {

        MessageSummary summary = new MessageSummary();
        summary.setChatid(entity.getChatid());
        summary.setFromid(entity.getFromid());
        summary.setOwnerid(entity.getOwnerid());
        summary.setMessageDate(entity.getDate());
        summary.setFiletype(entity.getFiletype());
        summary.setContent(entity.getContent());
        summary.setChattype(entity.getChattype());
        summary.setState(2);
        summary.setCount(count);
        summary.setTopDate(new Date());
        setChatEntityData(entity);
        showMessage(entity, summary);
    }
    /**
     * Sorts the batch so that the last entity supplies the summary content and date. An empty list
     * produces no summary.
     */
    private void createOfflineSummary(List<ChatEntity> entities, int count) {
        if (entities.isEmpty()) {
            return;
        }
        // Sorting uses ChatEntity's own ordering, which decides which entity counts as the newest.
        Collections.sort(entities);
        
        int size = entities.size();
        ChatEntity entity = entities.get(size-1);
        MessageSummary summary = new MessageSummary();
        summary.setChatid(entity.getChatid());
        summary.setFromid(entity.getFromid());
        summary.setOwnerid(entity.getOwnerid());
        summary.setMessageDate(entity.getDate());
        summary.setFiletype(entity.getFiletype());
        summary.setContent(entity.getContent());
        summary.setChattype(entity.getChattype());
        summary.setState(2);
        summary.setCount(count);
        summary.setTopDate(new Date());
        ChatEntity offlinEntity = null;
        // Each entity gets its sender name and icon. All but the last go straight to chatReceiver,
        // and only the last goes through showOfflineMessage, so a batch raises at most one alert.
        for(int i = 0; i < size; i ++){
            offlinEntity = entities.get(i);
            setChatEntityData(offlinEntity);
            if(i == size - 1){
                showOfflineMessage(offlinEntity,summary);
            }else{
                if (chatReceiver != null) {
                    chatReceiver.onReceive(offlinEntity,false);
                }
            }
        }
    }

    private void setChatEntityData(ChatEntity offlinEntity) {
        // Unknown senders get empty name and icon strings rather than keeping earlier values.
        UserInfoDTO user = UserInfoDao.getInstance(con).getUserInfo(offlinEntity.getFromid());
        if(user != null){
            offlinEntity.setName(user.getName());
            offlinEntity.setHeaderIcon(user.getHeaderIcon());
        }else{
            offlinEntity.setName("");
            offlinEntity.setHeaderIcon("");
        }
    }
    public String getCurrentUserId() {
        // If the cached user id is empty, it reloads the org user info from storage once and reads
        // it again. It can still return empty if storage has none.
        String ownerid = OrgUserInfoDTO.getInstance().getUserId();
        if(TextUtils.isEmpty(ownerid)){
            StoreUtils.getInstance().getOrgUserInfo(con);
            ownerid = OrgUserInfoDTO.getInstance().getUserId();
        }
        return ownerid;
    }
    /**
     * 设置退群接口
     * 
     * @param quitListener
     */
    public void setOnQuitGroupListener(CCPMessageLisener.OnQuitGroupListener quitListener) {
        // Needed before any quit-group response arrives, because that branch calls this listener
        // without a null check.
        this.quitListener = quitListener;
    }

    /**
     * 设置删除群成员接口
     * 
     * @param delListener
     */
    public void setOnDelMemberListener(CCPMessageLisener.OnDelMemberListener delListener) {
        // Needed before any delete-member response arrives, for the same reason as the quit
        // listener.
        this.delListener = delListener;
    }

    /**
     * 设置邀请好友加群接口
     * 
     * @param addListener
     */
    public void setOnAddMemberListener(CCPMessageLisener.OnAddMemberListener addListener) {
        this.addListener = addListener;
    }

    /**
     * 设置新建群通知接口
     * 
     * @param createListener
     */
    public void setOnCreateGroupListener(CCPMessageLisener.OnCreateGroupListener createListener) {
        this.createListener = createListener;
    }

    /**
     * 获取群id的接口
     * 
     * @param getGroupListIdListener
     */
    public void setGetGroupIdsListener(CCPMessageLisener.OnGetGroupListIdListener getGroupListIdListener) {
        this.getGroupListIds = getGroupListIdListener;
    }

    /**
     * 获取群详细信息的接口
     * 
     * @param getGroupDetailListener
     */
    public void setGetGroupDetailListener(CCPMessageLisener.OnGetGroupDetailListener getGroupDetailListener) {
        this.getGroupDetailListener = getGroupDetailListener;
    }

    /**
     * Called by the invite response together with addListener, so both can be registered at once.
     */
    public void setAddGroupListener(CCPMessageLisener.OnAddGroupListener addGroupListener) {
        this.addGroupListener = addGroupListener;
    }
    /**
     * 获取群成员的接口
     * 
     * @param getGroupDetailListener
     */
    public void setGetGroupMembersListener(CCPMessageLisener.OnGetGroupMembersListener getGroupDetailListener) {
        this.getGroupMembers = getGroupDetailListener;
    }

    /**
     * 收到消息的接口
     * 
     * @param messageReceiver
     */
    public void setOnMessageReceiver(CCPMessageLisener.OnMessageReceiver messageReceiver) {
        this.messageReceiver = messageReceiver;
    }

    /**
     * 聊天收到消息接口
     * 
     * @param chatReceiver
     */
    public void setOnChatReceiver(CCPMessageLisener.OnChatReceiver chatReceiver) {
        // The return value of this receiver's onReceive decides in the summary paths whether new
        // messages count as read.
        this.chatReceiver = chatReceiver;
    }

   //更新群成员
    public void SetUpdateMemberReceiver(CCPMessageLisener.OnUpdateMemberReceiver updateMemberReceiver) {
        // Called by private saveNotifyMessage with the group id after each group notice, so member
        // views can reload.
        this.updateMemberReceiver = updateMemberReceiver;
    }
    /**
     * 修改群名称接口
     * 
     * @param modifyGroupNamelListener
     */
    public void setModifyGroupNamelListener(CCPMessageLisener.OnModifyGroupNamelListener modifyGroupNamelListener) {
        this.modifyGroupNamelListener = modifyGroupNamelListener;
    }
    /**
     * Receives success or fail for limit changes made by this client. It carries no group data.
     */
    public void setAdjustGroupLimitlListener(CCPMessageLisener.OnAdjustGroupLimitListener adjustGroup) {
        this.adjustGroup = adjustGroup;
    }
    public IApplyOrgAgreeMessageListener getApplyAgreeListener() {
        return applyAgreeListener;
    }

    public void setApplyAgreeListener(IApplyOrgAgreeMessageListener approveOrgListener) {
        this.applyAgreeListener = approveOrgListener;
    }

    public IApplyOrgMessageListener getApplyListener() {
        return applyListener;
    }

    public void setApplyListener(IApplyOrgMessageListener applyListener) {
        this.applyListener = applyListener;
    }
    
    public IAdminApproveMessageListener getAdminApproveListener() {
        return adminApproveListener;
    }

    public void setAdminApproveListener(IAdminApproveMessageListener adminApproveListener) {
        this.adminApproveListener = adminApproveListener;
    }
    
    public INewApplyMessageListener getNewApplyMessageListener() {
        return newApplyMessageListener;
    }

    public void setNewApplyMessageListener(INewApplyMessageListener newApplyMessageListener) {
        this.newApplyMessageListener = newApplyMessageListener;
    }

    /**
     * The platform listener hooks below accept their arguments and keep no state, so registering
     * through them has no effect on this handler.
     */
    @Override
    public void setLogoListener(IMessageListener.ILogoListener logoListener) {
    }

    @Override
    public void addNewsMSGListener(IMessageListener.INewsMSGListener newsMSGListener) {
    }

    @Override
    public void removeNewsMSGListener(IMessageListener.INewsMSGListener newsMSGListener) {
    }

	@Override
	public void setmMsgNotifcationListener(
			IMessageListener.OnMsgNotifcationListener onMsgNotifcationListener) {
		
	}
}
