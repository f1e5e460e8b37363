/*
 * Builds and sends command packets for chat, group and organisation traffic over a native socket
 * layer reached through jni_socket_api. Each public operation follows the same path: create a
 * native packet handle, fill it with named string fields (xns, cmd, sender, appid and per-command
 * data), then pass it to SendPacket with the connection id from PlatformPlug_in. A zero handle or
 * a zero send result is logged and turned into a SocketException. One shared instance, made on the
 * first getInstance call, holds the Context used for error strings, the appId captured at
 * construction, and a userId field that most methods refresh from OrgUserInfoDTO before building a
 * packet. Free text such as message bodies and group names is encoded as GBK bytes and set through
 * SetCommand_GBK, while every other field goes through SetCommand as a String.
 */
package com.jh.ccp.message.protocol;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.ccp.org.activity.ApplyOrgActivity;
import com.jh.ccp.plug_in.PlatformPlug_in;
import com.jh.chatPlatformInterface.model.CCPAppConfig;
import com.jh.common.app.application.AppSystem;
import com.jh.common.login.ILoginService;
import com.jh.common.messagecenter.protocal.SocketException;
import com.jh.socketc.jni_socket_api;
import com.jh.util.LogUtil;
import com.pelmedor.commonlib.R;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 * Most methods throw SocketException without declaring it, which the compiler allows only for an
 * unchecked exception. Callers are therefore not forced to catch send failures, and a failure ends
 * the call partway through with nothing returned.
 */
public class CCPSocketApi {
	
	/**
	 * Log tag passed to LogUtil; every entry written under it is also prefixed with the name of
	 * the method that failed, such as "createGroup:".
	 */
	private static final String CCPSOCKETAPI = "CCPSocketApi";
	
	/**
	 * Cached shared instance, assigned once inside the synchronized getInstance and never cleared
	 * by the code here.
	 */
	private static CCPSocketApi instance = null;
	
	/**
	 * Context kept for the life of the instance and used only to resolve the R.string failure
	 * messages placed in logs and exceptions.
	 */
	private Context mContext;
	
	/**
	 * Sender id written into most packets. It starts as "", is set in the constructor, and is
	 * overwritten at the top of most methods, so a packet carries whatever OrgUserInfoDTO returned
	 * when that call began.
	 */
	private String userId = "";
	
	/**
	 * Read once in the constructor and never refreshed, so every packet carries the app id that
	 * CCPAppConfig reported when the instance was first created.
	 */
	private String appId = "";
	
	/**
	 * The two ids are read before initSocket runs, so the socket is initialised with exactly the
	 * user and app ids cached in the fields.
	 */
	public CCPSocketApi(Context context) {
		this.mContext = context;
		userId = OrgUserInfoDTO.getInstance().getUserId();
		appId = CCPAppConfig.getAppId();
		PlatformPlug_in.getInstance().initSocket(mContext,true, appId, userId);
	}

	/**
	 * Synchronized so two threads racing on the first call cannot both build an instance and both
	 * call initSocket. The context argument matters only on that first call; a later call passing
	 * another context still gets the instance holding the first one.
	 */
	public static synchronized CCPSocketApi getInstance(Context context) {
		if (null == instance) {
			instance = new CCPSocketApi(context);
		}
		return instance;
	}


	/**
	 * 发送单聊消息
	 * @param msg	消息内容
	 * @param touid  接收方userid
	 * @param msgid 消息id
	 */
	public void sendSingleMessage(String msg, String touid, String msgid) throws SocketException {
        // Refreshing userId here means a user switch since the previous call shows up in this
        // packet's fromuid.
        userId = OrgUserInfoDTO.getInstance().getUserId();
        // CreatePacket returns a native handle, and 0 means no packet was made. The check must
        // come before any SetCommand, because every setter below writes into this handle.
        long packet = jni_socket_api.CreatePacket();
        if (packet == 0) {
            LogUtil.newInstance(AppSystem.getInstance().getContext(), CCPSOCKETAPI).info("sendSingleMessage:" + mContext.getString(R.string.build_send_pakage_fail));
            // The exception carries the same localized text that was just logged, so callers and
            // logs report the same reason.
            throw new SocketException(mContext.getString(R.string.build_send_pakage_fail));
        }
        // The xns and cmd pair names the request. Here it is CCP_CHAT_MSG with SEND_MSG;
        // sendGroupMessage uses CCP_GROUP_MSG with the same cmd and sends groupid where this sends
        // touid.
        jni_socket_api.SetCommand(packet, "xns", "CCP_CHAT_MSG");
        jni_socket_api.SetCommand(packet, "cmd", "SEND_MSG");
        jni_socket_api.SetCommand(packet, "fromuid", userId);
        jni_socket_api.SetCommand(packet, "touid", touid);
        jni_socket_api.SetCommand(packet, "appid", appId);
        jni_socket_api.SetCommand(packet, "msgid", msgid );
        try {
            // The body is sent as GBK bytes, so "你好" becomes 4 bytes on the wire. If GBK is
            // unavailable, the catch only logs, this call sets no msg field, and the packet is
            // still sent below. A null msg throws NullPointerException here, after the packet was
            // already created.
            jni_socket_api.SetCommand_GBK(packet, "msg", msg.getBytes("gbk"));
        } catch (UnsupportedEncodingException e) {
            LogUtil.newInstance(AppSystem.getInstance().getContext(), CCPSOCKETAPI).info("sendSingleMessage:" + e.getMessage());
            e.printStackTrace();
        }
        // Any nonzero return counts as success; only 0 is treated as a failed send.
        int sendRet = jni_socket_api.SendPacket(PlatformPlug_in.getInstance().getObjId(), packet);
        if (sendRet == 0) {
            LogUtil.newInstance(AppSystem.getInstance().getContext(), CCPSOCKETAPI).info("sendSingleMessage:" + mContext.getString(R.string.send_message_fail));
            throw new SocketException(mContext.getString(R.string.send_message_fail));
        }
    }

	/**
	 * 发送群聊消息
	 * @param msg	消息内容
	 * @param groupid  群组id
	 * @param msgid 消息id
	 */
    public void sendGroupMessage(String msg, String groupid,
            String msgid) throws SocketException {
        // Refreshed for the same reason as in sendSingleMessage: fromuid must name the user logged
        // in now.
        userId = OrgUserInfoDTO.getInstance().getUserId();
        long packet = jni_socket_api.CreatePacket();
        if (packet == 0) {
            LogUtil.newInstance(AppSystem.getInstance().getContext(), CCPSOCKETAPI).info("sendGroupMessage:" + mContext.getString(R.string.build_send_pakage_fail));
            throw new SocketException(mContext.getString(R.string.build_send_pakage_fail));
        }
        // The group namespace with SEND_MSG; recipients come from groupid instead of a single
        // touid.
        jni_socket_api.SetCommand(packet, "xns", "CCP_GROUP_MSG");
        jni_socket_api.SetCommand(packet, "cmd", "SEND_MSG");
        jni_socket_api.SetCommand(packet, "fromuid", userId);
        jni_socket_api.SetCommand(packet, "groupid", groupid);
        jni_socket_api.SetCommand(packet, "appid", appId);
        jni_socket_api.SetCommand(packet, "msgid", msgid);
        try {
            // Same GBK handling as the single-chat body: an encoding failure is logged and the
            // packet goes out without this call having set msg.
            jni_socket_api.SetCommand_GBK(packet, "msg", msg.getBytes("gbk"));
        } catch (UnsupportedEncodingException e) {
        	LogUtil.newInstance(AppSystem.getInstance().getContext(), CCPSOCKETAPI).info("sendGroupMessage:" + e.getMessage());
            e.printStackTrace();
        }
        // Same success rule as the other senders: 0 from SendPacket raises send_message_fail, and
        // anything else returns normally.
        int sendRet = jni_socket_api.SendPacket(PlatformPlug_in.getInstance().getObjId(), packet);
        if (sendRet == 0) {
        	LogUtil.newInstance(AppSystem.getInstance().getContext(), CCPSOCKETAPI).info("sendGroupMessage:" + mContext.getString(R.string.send_message_fail));
            throw new SocketException(mContext.getString(R.string.send_message_fail));
        }
    }

    /**
     * 回复单聊消息
     * @param xns
     * @param cmd
     * @param msgid 消息ID
     */
    public void replySingleMessage(String xns, String cmd, String msgid) {
        // Unlike the send methods, reply methods declare no throws clause but still throw
        // SocketException on a zero handle or a zero send result.
        userId = OrgUserInfoDTO.getInstance().getUserId();
        long packet = jni_socket_api.CreatePacket();
        if (packet == 0) {
            LogUtil.newInstance(AppSystem.getInstance().getContext(), CCPSOCKETAPI).info("replySingleMessage:" + mContext.getString(R.string.build_send_pakage_fail));
            throw new SocketException(mContext.getString(R.string.build_send_pakage_fail));
        }
        // xns and cmd come from the arguments, so this one builder serves whatever reply command
        // the caller names. It adds msgid, fromuid and appid but no touid.
        jni_socket_api.SetCommand(packet, "xns", xns);
        jni_socket_api.SetCommand(packet, "cmd", cmd);
        jni_socket_api.SetCommand(packet, "msgid", msgid);
        jni_socket_api.SetCommand(packet, "fromuid", userId);
        jni_socket_api.SetCommand(packet, "appid", appId);
        int ret = jni_socket_api.SendPacket(PlatformPlug_in.getInstance().getObjId(), packet);
        if (ret == 0) {
        	LogUtil.newInstance(AppSystem.getInstance().getContext(), CCPSOCKETAPI).info("replySingleMessage:" + mContext.getString(R.string.send_message_fail));
            throw new SocketException(mContext.getString(R.string.send_message_fail));
        }
    }

    /**
     * 回复单聊消息，接收方固定为"0"
     * @param xns
     * @param cmd
     * @param msgid 消息ID
     */
    public void replyApproveOrgApplyMessage(String xns, String cmd, String msgid) {
        userId = OrgUserInfoDTO.getInstance().getUserId();
        // Built the same way as replySingleMessage; it writes the same "replySingleMessage:"
        // prefix into its logs, so entries from both methods look alike.
        long packet = jni_socket_api.CreatePacket();
        if (packet == 0) {
	        LogUtil.newInstance(AppSystem.getInstance().getContext(), CCPSOCKETAPI).info("replySingleMessage:" + mContext.getString(R.string.build_send_pakage_fail));
            throw new SocketException(mContext.getString(R.string.build_send_pakage_fail));
        }
        jni_socket_api.SetCommand(packet, "xns", xns);
        jni_socket_api.SetCommand(packet, "cmd", cmd);
        jni_socket_api.SetCommand(packet, "msgid", msgid);
        jni_socket_api.SetCommand(packet, "fromuid", userId);
        // The only field that differs from replySingleMessage: the receiver is fixed to the string
        // "0".
        jni_socket_api.SetCommand(packet, "touid", "0");
        jni_socket_api.SetCommand(packet, "appid", appId);
        int ret = jni_socket_api.SendPacket(PlatformPlug_in.getInstance().getObjId(), packet);
        if (ret == 0) {
	        LogUtil.newInstance(AppSystem.getInstance().getContext(), CCPSOCKETAPI).info("replySingleMessage:" + mContext.getString(R.string.send_message_fail));
            throw new SocketException(mContext.getString(R.string.send_message_fail));
        }
    }
    
    /**
     * 回复群聊消息
     * @param xns
     * @param cmd
     * @param groupid 群组ID
     * @param msgid 消息ID
     */
    public void replyGroupMessage(String xns, String cmd, String groupid,
            String msgid) {
        userId = OrgUserInfoDTO.getInstance().getUserId();
        // A zero handle is checked before the LogUtil.println below, so a failed CreatePacket
        // throws without printing the ids.
        long packet = jni_socket_api.CreatePacket();
        if (packet == 0) {
	            LogUtil.newInstance(AppSystem.getInstance().getContext(), CCPSOCKETAPI).info("replyGroupMessage:" + mContext.getString(R.string.build_send_pakage_fail));
            throw new SocketException(mContext.getString(R.string.build_send_pakage_fail));
        }
        jni_socket_api.SetCommand(packet, "xns", xns);
        jni_socket_api.SetCommand(packet, "cmd", cmd);
        jni_socket_api.SetCommand(packet, "msgid", msgid);
        // Prints the ids that will be sent, just before fromuid and appid are written.
        LogUtil.println("userId:" + userId + ",appId:" + appId);
		jni_socket_api.SetCommand(packet, "fromuid", userId);
	
		jni_socket_api.SetCommand(packet, "appid", appId);

        int ret = jni_socket_api.SendPacket(PlatformPlug_in.getInstance().getObjId(), packet);
        if (ret == 0) {
            LogUtil.newInstance(AppSystem.getInstance().getContext(), CCPSOCKETAPI).info("replyGroupMessage:" + mContext.getString(R.string.send_message_fail));
            throw new SocketException(mContext.getString(R.string.send_message_fail));
        }
    }
    
    /**
     * 回复单聊批量离线消息
     * @param xns
     * @param cmd
     * @param packid
     */
    public void replySingleOfflineMessage(String xns, String cmd, String packid){
        userId = OrgUserInfoDTO.getInstance().getUserId();
        long packet = jni_socket_api.CreatePacket();
        if (packet == 0) {
	            LogUtil.newInstance(AppSystem.getInstance().getContext(), CCPSOCKETAPI).info("replySingleOfflineMessage:" + mContext.getString(R.string.build_send_pakage_fail));
            throw new SocketException(mContext.getString(R.string.build_send_pakage_fail));
        }
        jni_socket_api.SetCommand(packet, "xns", xns);
        jni_socket_api.SetCommand(packet, "cmd", cmd);
        // The batch id goes under the plural key "msgids", so one packet answers a whole batch.
        // replyGroupOfflineMessage builds the same fields and differs only in the xns and cmd its
        // caller passes.
        jni_socket_api.SetCommand(packet, "msgids", packid);
        jni_socket_api.SetCommand(packet, "fromuid", userId);
        jni_socket_api.SetCommand(packet, "appid", appId);
        int ret = jni_socket_api.SendPacket(PlatformPlug_in.getInstance().getObjId(), packet);
        if (ret == 0) {
            LogUtil.newInstance(AppSystem.getInstance().getContext(), CCPSOCKETAPI).info("replySingleOfflineMessage:" + mContext.getString(R.string.send_message_fail));
            throw new SocketException(mContext.getString(R.string.send_message_fail));
        }
    }
    
    /**
     * 回复群聊批量离线消息
     * @param xns
     * @param cmd
     * @param packid
     */
    public void replyGroupOfflineMessage(String xns, String cmd, String packid){
        userId = OrgUserInfoDTO.getInstance().getUserId();
        long packet = jni_socket_api.CreatePacket();
        if (packet == 0) {
	            LogUtil.newInstance(AppSystem.getInstance().getContext(), CCPSOCKETAPI).info("replyGroupOfflineMessage:" + mContext.getString(R.string.build_send_pakage_fail));
            throw new SocketException(mContext.getString(R.string.build_send_pakage_fail));
        }
        jni_socket_api.SetCommand(packet, "xns", xns);
        jni_socket_api.SetCommand(packet, "cmd", cmd);
        // Same "msgids" key as in replySingleOfflineMessage.
        jni_socket_api.SetCommand(packet, "msgids", packid);
        jni_socket_api.SetCommand(packet, "fromuid", userId);
        jni_socket_api.SetCommand(packet, "appid", appId);
        int ret = jni_socket_api.SendPacket(PlatformPlug_in.getInstance().getObjId(), packet);
        if (ret == 0) {
            LogUtil.newInstance(AppSystem.getInstance().getContext(), CCPSOCKETAPI).info("replyGroupOfflineMessage:" + mContext.getString(R.string.send_message_fail));
            throw new SocketException(mContext.getString(R.string.send_message_fail));
        }
    }
    
    /**
     * 回复群通知
     * @param xns
     * @param cmd
     * @param msgid
     */
    public void replyGroupNotify(String xns, String cmd, String msgid) {
    	userId = OrgUserInfoDTO.getInstance().getUserId();
    	// Packet layout matches replySingleMessage: caller-chosen xns and cmd plus fromuid, msgid
    	// and appid.
    	long packet = jni_socket_api.CreatePacket();
        if (packet == 0) {
	            LogUtil.newInstance(AppSystem.getInstance().getContext(), CCPSOCKETAPI).info("replyGroupNotify:" + mContext.getString(R.string.build_send_pakage_fail));
            throw new SocketException(mContext.getString(R.string.build_send_pakage_fail));
        }
        jni_socket_api.SetCommand(packet, "xns", xns);
        jni_socket_api.SetCommand(packet, "cmd", cmd);
        jni_socket_api.SetCommand(packet, "fromuid", userId);
        jni_socket_api.SetCommand(packet, "msgid", msgid);
        jni_socket_api.SetCommand(packet, "appid", appId);
        int ret = jni_socket_api.SendPacket(PlatformPlug_in.getInstance().getObjId(), packet);
        if (ret == 0) {
            LogUtil.newInstance(AppSystem.getInstance().getContext(), CCPSOCKETAPI).info("replyGroupNotify:" + mContext.getString(R.string.send_message_fail));
            throw new SocketException(mContext.getString(R.string.send_message_fail));
        }
    }
    
    /*
     * 回复分享消息
     */
    public void replyShareNotify(String xns, String cmd, String msgtype, String msgid) {
    	userId = OrgUserInfoDTO.getInstance().getUserId();
    	long packet = jni_socket_api.CreatePacket();
    	if (packet == 0) {
    		LogUtil.newInstance(AppSystem.getInstance().getContext(), CCPSOCKETAPI).info("replyShareNotify:" + mContext.getString(R.string.build_send_pakage_fail));
            throw new SocketException(mContext.getString(R.string.build_send_pakage_fail));
        }
    	jni_socket_api.SetCommand(packet, "xns", xns);
        jni_socket_api.SetCommand(packet, "cmd", cmd);
        // msgtype is the field that sets this reply apart from replyGroupNotify; it is passed
        // through as given.
        jni_socket_api.SetCommand(packet, "msgtype", msgtype);
        jni_socket_api.SetCommand(packet, "fromuid", userId);
        jni_socket_api.SetCommand(packet, "msgid", msgid);
        jni_socket_api.SetCommand(packet, "appid", appId);
        int ret = jni_socket_api.SendPacket(PlatformPlug_in.getInstance().getObjId(), packet);
        if (ret == 0) {
        	LogUtil.newInstance(AppSystem.getInstance().getContext(), CCPSOCKETAPI).info("replyShareNotify:" + mContext.getString(R.string.send_message_fail));
            throw new SocketException(mContext.getString(R.string.send_message_fail));
        }
    }

    // 创建群组
    public void createGroup(String grpname, String phtourl, String grpusers) {
        userId = OrgUserInfoDTO.getInstance().getUserId();
        // Group creation needs the current user as fromuid, so userId is refreshed before the
        // packet is built.
        long packet = jni_socket_api.CreatePacket();
        if (packet == 0) {
        	LogUtil.newInstance(AppSystem.getInstance().getContext(), CCPSOCKETAPI).info("createGroup:" + mContext.getString(R.string.build_send_pakage_fail));
            throw new SocketException(mContext.getString(R.string.build_send_pakage_fail));
        }
        jni_socket_api.SetCommand(packet, "xns", "CCP_GROUP_MSG");
        jni_socket_api.SetCommand(packet, "cmd", "CREATE_GROUP");
        jni_socket_api.SetCommand(packet, "fromuid", userId);
        jni_socket_api.SetCommand(packet, "appid", appId);
        // phtourl and grpusers are forwarded as given, with no format check; whatever string the
        // caller builds for the member list is what the server receives.
        jni_socket_api.SetCommand(packet, "phtourl", phtourl);
        jni_socket_api.SetCommand(packet, "grpusers", grpusers);
        try {
            // Only the group name is GBK-encoded. A null grpname throws NullPointerException here,
            // after the other fields were set.
            jni_socket_api.SetCommand_GBK(packet, "grpname", grpname.getBytes("gbk"));
        } catch (UnsupportedEncodingException e) {
        	LogUtil.newInstance(AppSystem.getInstance().getContext(), CCPSOCKETAPI).info("createGroup:" + e.getMessage());
            e.printStackTrace();
        }
		int ret = jni_socket_api.SendPacket(PlatformPlug_in.getInstance().getObjId(), packet);
		if (ret == 0) {
			LogUtil.newInstance(AppSystem.getInstance().getContext(), CCPSOCKETAPI).info("createGroup:" + mContext.getString(R.string.send_message_fail));
			throw new SocketException(mContext.getString(R.string.send_message_fail));
		}
    }
    
    // 邀请人入群
    public void inviteJoinGroup(String groupid, String usersinvited) {
    	// Refreshes the cached userId, then delegates, so the invitation is sent as the current
    	// user.
    	userId = OrgUserInfoDTO.getInstance().getUserId();
    	inviteJoinGroup( groupid,  userId,  usersinvited);
    }

    // 邀请人入群
	public void inviteJoinGroup(String groupid, String userId, String usersinvited) {
    	long packet = jni_socket_api.CreatePacket();
		if (packet == 0) {
			LogUtil.newInstance(AppSystem.getInstance().getContext(), CCPSOCKETAPI).info("inviteJoinGroup:" + mContext.getString(R.string.build_send_pakage_fail));
			throw new SocketException(mContext.getString(R.string.build_send_pakage_fail));
		}
    	jni_socket_api.SetCommand(packet, "xns", "CCP_GROUP_MSG");
		jni_socket_api.SetCommand(packet, "cmd", "INVITE_JOIN_GROUP");
		jni_socket_api.SetCommand(packet, "fromuid", userId);
		jni_socket_api.SetCommand(packet, "appid", appId);
		jni_socket_api.SetCommand(packet, "groupid", groupid);
		jni_socket_api.SetCommand(packet, "usersinvited", usersinvited);
        int ret = jni_socket_api.SendPacket(PlatformPlug_in.getInstance().getObjId(), packet);
        if (ret == 0) {
            LogUtil.newInstance(AppSystem.getInstance().getContext(), CCPSOCKETAPI).info("inviteJoinGroup:" + mContext.getString(R.string.send_message_fail));
            throw new SocketException(mContext.getString(R.string.send_message_fail));
        }
    }
	
    // 调整群人数上限
	public void adjustGroupLimit(String userId, String groupid, String maxpeople) {
		long packet = jni_socket_api.CreatePacket();
		if (packet == 0) {
			LogUtil.newInstance(AppSystem.getInstance().getContext(), CCPSOCKETAPI).info("adjustGroupLimit:" + mContext.getString(R.string.build_send_pakage_fail));
			throw new SocketException(mContext.getString(R.string.build_send_pakage_fail));
		}
		jni_socket_api.SetCommand(packet, "xns", "CCP_GROUP_MSG");
		jni_socket_api.SetCommand(packet, "cmd", "SET_PEOPLE_NUM");
		jni_socket_api.SetCommand(packet, "fromuid", userId);
		jni_socket_api.SetCommand(packet, "groupid", groupid);
		jni_socket_api.SetCommand(packet, "appid", appId);
		// maxpeople travels as a string and is not checked to be numeric before sending.
		jni_socket_api.SetCommand(packet, "maxpeople", maxpeople);
		int ret = jni_socket_api.SendPacket(
				PlatformPlug_in.getInstance().getObjId(), packet);
		if (ret == 0) {
            LogUtil.newInstance(AppSystem.getInstance().getContext(), CCPSOCKETAPI).info("adjustGroupLimit:" + mContext.getString(R.string.send_message_fail));
            throw new SocketException(mContext.getString(R.string.send_message_fail));
		}
	}

    // 删除群成员
	public void delGroupMember(String groupid, String delusers) {
		userId = OrgUserInfoDTO.getInstance().getUserId();
		// A non-empty id is wrapped as a one-element JSON array: "u1" becomes ["u1"], and "a,b"
		// becomes ["a,b"], still a single element. An empty string is sent as "". A null delusers
		// throws NullPointerException here, before any packet is created.
		if (delusers.length() > 0) {
			delusers = String.format("[\"%s\"]", delusers);
		}
    	long packet = jni_socket_api.CreatePacket();
		if (packet == 0) {
			LogUtil.newInstance(AppSystem.getInstance().getContext(), CCPSOCKETAPI).info("delGroupMember:" + mContext.getString(R.string.build_send_pakage_fail));
			throw new SocketException(mContext.getString(R.string.build_send_pakage_fail));
		}
    	jni_socket_api.SetCommand(packet, "xns", "CCP_GROUP_MSG");
		jni_socket_api.SetCommand(packet, "cmd", "DELETE_GRPUSER");
		jni_socket_api.SetCommand(packet, "fromuid", userId);
		jni_socket_api.SetCommand(packet, "appid", appId);
		jni_socket_api.SetCommand(packet, "groupid", groupid);
		jni_socket_api.SetCommand(packet, "delusers", delusers);
        int ret = jni_socket_api.SendPacket(PlatformPlug_in.getInstance().getObjId(), packet);
        if (ret == 0) {
            LogUtil.newInstance(AppSystem.getInstance().getContext(), CCPSOCKETAPI).info("delGroupMember:" + mContext.getString(R.string.send_message_fail));
            throw new SocketException(mContext.getString(R.string.send_message_fail));
        }
    }

    // 退出群
    public void quitGroup(String groupid, String isManager) {
    	userId = OrgUserInfoDTO.getInstance().getUserId();
    	// Built like the other group commands: refreshed fromuid, appid and groupid, plus the
    	// caller's flag below.
    	long packet = jni_socket_api.CreatePacket();
		if (packet == 0) {
			LogUtil.newInstance(AppSystem.getInstance().getContext(), CCPSOCKETAPI).info("quitGroup:" + mContext.getString(R.string.build_send_pakage_fail));
			throw new SocketException(mContext.getString(R.string.build_send_pakage_fail));
		}
        jni_socket_api.SetCommand(packet, "xns", "CCP_GROUP_MSG");
		jni_socket_api.SetCommand(packet, "cmd", "USER_QUIT_GROUP");
		jni_socket_api.SetCommand(packet, "fromuid", userId);
		jni_socket_api.SetCommand(packet, "appid", appId);
		jni_socket_api.SetCommand(packet, "groupid", groupid);
		// The isManager flag is forwarded as the caller's string, without conversion.
		jni_socket_api.SetCommand(packet, "isManager", isManager);
        int ret = jni_socket_api.SendPacket(PlatformPlug_in.getInstance().getObjId(), packet);
        if (ret == 0) {
            LogUtil.newInstance(AppSystem.getInstance().getContext(), CCPSOCKETAPI).info("quitGroup:" + mContext.getString(R.string.send_message_fail));
            throw new SocketException(mContext.getString(R.string.send_message_fail));
        }
    }

    // 获取群列表
    public void fetchGroupList() {
    	userId = OrgUserInfoDTO.getInstance().getUserId();
		// Nothing is returned; the method only sends the request, and the result is not handled
		// here.
		long packet = jni_socket_api.CreatePacket();
		if (packet == 0) {
			LogUtil.newInstance(AppSystem.getInstance().getContext(), CCPSOCKETAPI).info("fetchGroupList:" + mContext.getString(R.string.build_send_pakage_fail));
			throw new SocketException(mContext.getString(R.string.build_send_pakage_fail));
		}
        jni_socket_api.SetCommand(packet, "xns", "CCP_GROUP_MSG");
		jni_socket_api.SetCommand(packet, "cmd", "FETCH_GROUP_LIST");
		// List requests carry the user under "requid" rather than "fromuid". fetchGroupListUsers
		// and fetchGroupMembers do the same, while fetchGroupInfo uses "fromuid".
		jni_socket_api.SetCommand(packet, "requid", userId);
		jni_socket_api.SetCommand(packet, "appid", appId);
        int ret = jni_socket_api.SendPacket(PlatformPlug_in.getInstance().getObjId(), packet);
        if (ret == 0) {
            LogUtil.newInstance(AppSystem.getInstance().getContext(), CCPSOCKETAPI).info("fetchGroupList:" + mContext.getString(R.string.send_message_fail));
            throw new SocketException(mContext.getString(R.string.send_message_fail));
        }
    }
    
    // 获取用户所在群组列表
    public void fetchGroupListUsers() {
    	userId = OrgUserInfoDTO.getInstance().getUserId();
		long packet = jni_socket_api.CreatePacket();
		if (packet == 0) {
			LogUtil.newInstance(AppSystem.getInstance().getContext(), CCPSOCKETAPI).info("fetchGroupListUsers:" + mContext.getString(R.string.build_send_pakage_fail));
			throw new SocketException(mContext.getString(R.string.build_send_pakage_fail));
		}
        jni_socket_api.SetCommand(packet, "xns", "CCP_GROUP_MSG");
		jni_socket_api.SetCommand(packet, "cmd", "FETCH_GROUP_LIST_USERS");
		// Same requid key as fetchGroupList; only the cmd differs.
		jni_socket_api.SetCommand(packet, "requid", userId);
		jni_socket_api.SetCommand(packet, "appid", appId);
        int ret = jni_socket_api.SendPacket(PlatformPlug_in
				.getInstance().getObjId(), packet);
        
        if (ret == 0) {
            LogUtil.newInstance(AppSystem.getInstance().getContext(), CCPSOCKETAPI).info("fetchGroupListUsers:" + mContext.getString(R.string.send_message_fail));
            throw new SocketException(mContext.getString(R.string.send_message_fail));
        }
    }

    // 获取群信息
    public void fetchGroupInfo(String groupid) {
    	userId = OrgUserInfoDTO.getInstance().getUserId();
		long packet = jni_socket_api.CreatePacket();
		if (packet == 0) {
			LogUtil.newInstance(AppSystem.getInstance().getContext(), CCPSOCKETAPI).info("fetchGroupInfo:" + mContext.getString(R.string.build_send_pakage_fail));
			throw new SocketException(mContext.getString(R.string.build_send_pakage_fail));
		}
        jni_socket_api.SetCommand(packet, "xns", "CCP_GROUP_MSG");
		jni_socket_api.SetCommand(packet, "cmd", "FETCH_GROUP_INFO");
		// Unlike the other fetch requests, the group info request names the user under "fromuid".
		jni_socket_api.SetCommand(packet, "fromuid", userId);
		jni_socket_api.SetCommand(packet, "appid", appId);
		jni_socket_api.SetCommand(packet, "groupid", groupid);
        int ret = jni_socket_api.SendPacket(PlatformPlug_in.getInstance().getObjId(), packet);
        if (ret == 0) {
            LogUtil.newInstance(AppSystem.getInstance().getContext(), CCPSOCKETAPI).info("fetchGroupInfo:" + mContext.getString(R.string.send_message_fail));
            throw new SocketException(mContext.getString(R.string.send_message_fail));
        }
    }

    // 获取群组成员 
    public void fetchGroupMembers(String groupid) {
    	userId = OrgUserInfoDTO.getInstance().getUserId();
		long packet = jni_socket_api.CreatePacket();
		if (packet == 0) {
			LogUtil.newInstance(AppSystem.getInstance().getContext(), CCPSOCKETAPI).info("fetchGroupMembers:" + mContext.getString(R.string.build_send_pakage_fail));
			throw new SocketException(mContext.getString(R.string.build_send_pakage_fail));
		}
        jni_socket_api.SetCommand(packet, "xns", "CCP_GROUP_MSG");
		jni_socket_api.SetCommand(packet, "cmd", "FETCH_GROUP_MEMBERS");
		// Member listing uses "requid" like the list requests, plus the groupid being asked about.
		jni_socket_api.SetCommand(packet, "requid", userId);
		jni_socket_api.SetCommand(packet, "appid", appId);
		jni_socket_api.SetCommand(packet, "groupid", groupid);
		int ret = jni_socket_api.SendPacket(
				PlatformPlug_in.getInstance().getObjId(), packet);
		if (ret == 0) {
			LogUtil.newInstance(AppSystem.getInstance().getContext(), CCPSOCKETAPI).info("fetchGroupMembers:" + mContext.getString(R.string.send_message_fail));
			throw new SocketException(mContext.getString(R.string.send_message_fail));
		}
	}

    // 修改用户信息
    public void modifyUserInfo() {
    	userId = OrgUserInfoDTO.getInstance().getUserId();
		long packet = jni_socket_api.CreatePacket();
		if (packet == 0) {
			LogUtil.newInstance(AppSystem.getInstance().getContext(), CCPSOCKETAPI).info("modifyUserInfo:" + mContext.getString(R.string.build_send_pakage_fail));
			throw new SocketException(mContext.getString(R.string.build_send_pakage_fail));
		}
		// The packet holds only the namespace, command, sender and app id; no profile fields are
		// sent.
		jni_socket_api.SetCommand(packet, "xns", "CCP_CHAT_MSG");
		jni_socket_api.SetCommand(packet, "cmd", "CCP_MODIFY_USERINFO");
		jni_socket_api.SetCommand(packet, "fromuid", userId);
		jni_socket_api.SetCommand(packet, "appid", appId);
        int ret = jni_socket_api.SendPacket(PlatformPlug_in.getInstance().getObjId(), packet);
        if (ret == 0) {
            LogUtil.newInstance(AppSystem.getInstance().getContext(), CCPSOCKETAPI).info("modifyUserInfo:" + mContext.getString(R.string.send_message_fail));
            throw new SocketException(mContext.getString(R.string.send_message_fail));
        }
	}
    
    // 修改群名称
    public void modifyGroupName(String groupid, String groupname) {
    	userId = OrgUserInfoDTO.getInstance().getUserId();
		long packet = jni_socket_api.CreatePacket();
		if (packet == 0) {
			LogUtil.newInstance(AppSystem.getInstance().getContext(), CCPSOCKETAPI).info("modifyGroupName:" + mContext.getString(R.string.build_send_pakage_fail));
			throw new SocketException(mContext.getString(R.string.build_send_pakage_fail));
		}
	    jni_socket_api.SetCommand(packet, "xns", "CCP_GROUP_MSG");
		jni_socket_api.SetCommand(packet, "cmd", "CCP_MODIFY_GROUP");
		jni_socket_api.SetCommand(packet, "fromuid", userId);
		jni_socket_api.SetCommand(packet, "groupid", groupid);
		jni_socket_api.SetCommand(packet, "appid", appId);
		try {
			// The new name is sent as GBK bytes like other free text. On an encoding failure the
			// request still goes out, without a groupname set by this call.
			jni_socket_api.SetCommand_GBK(packet, "groupname", groupname.getBytes("gbk"));
		} catch (UnsupportedEncodingException e) {
			LogUtil.newInstance(AppSystem.getInstance().getContext(), CCPSOCKETAPI).info("modifyGroupName:" + e.getMessage());
			e.printStackTrace();
		}
        int ret = jni_socket_api.SendPacket(PlatformPlug_in.getInstance().getObjId(), packet);
        if (ret == 0) {
        	LogUtil.newInstance(AppSystem.getInstance().getContext(), CCPSOCKETAPI).info("modifyGroupName:" + mContext.getString(R.string.send_message_fail));
            throw new SocketException(mContext.getString(R.string.send_message_fail));
        }
	}
    

    /**
     * 申请加入组织
     * @param applyUserId 申请人userid
     * @param msg 申请消息
     * @param touid 接收方userid
     */
    public void applyJoinOrg(String applyUserId,String msg,String touid) {

    	// A fresh random UUID is made on every call, so retrying an application sends a new msgid
    	// each time rather than repeating the earlier one.
    	String msgid0 = UUID.randomUUID().toString();
		long packet = jni_socket_api.CreatePacket();
		if (packet == 0) {
			LogUtil.newInstance(AppSystem.getInstance().getContext(), CCPSOCKETAPI).info("applyJoinOrg:" + mContext.getString(R.string.build_send_pakage_fail));
            throw new SocketException(mContext.getString(R.string.build_send_pakage_fail));
		}
        jni_socket_api.SetCommand(packet, "xns", "CCP_DEPT_MSG");
        jni_socket_api.SetCommand(packet, "cmd", "JOINORG");
        // The sender is the applyUserId argument, not the cached userId field, which this method
        // neither refreshes nor reads.
        jni_socket_api.SetCommand(packet, "fromuid", applyUserId);
        jni_socket_api.SetCommand(packet, "touid", touid);
        jni_socket_api.SetCommand(packet, "appid", appId);
        jni_socket_api.SetCommand(packet, "msgid", msgid0);
        // The organisation id is read from the appId.xml asset on every call, and read once more
        // for the log line below.
        jni_socket_api.SetCommand(packet, "orgid", AppSystem.getInstance().readXMLFromAssets("appId.xml", "orgId"));

        try {
            jni_socket_api.SetCommand_GBK(packet, "msg", msg.getBytes("gbk"));
        } catch (UnsupportedEncodingException e) {
            // Unlike the chat methods, an encoding failure here only prints a stack trace and
            // writes no LogUtil entry; sending continues.
            e.printStackTrace();
        }
			// Written at error level on every call, before SendPacket runs, whether or not the
			// send then succeeds.
			Log.e("messageCenter","fromuid="+ (applyUserId) +",touid="+ touid +",appid" + appId +",msgid" + msgid0 +",orgid" +AppSystem.getInstance().readXMLFromAssets("appId.xml", "orgId") +",userid="+(ILoginService.getIntance().getLastUserId()));
			Log.e("messageCenter","objid=" + PlatformPlug_in.getInstance().getObjId());
        int ret = jni_socket_api.SendPacket(PlatformPlug_in.getInstance().getObjId(), packet);
        if (ret == 0) {
        	 LogUtil.newInstance(AppSystem.getInstance().getContext(), CCPSOCKETAPI).info("applyJoinOrg:" + mContext.getString(R.string.send_message_fail));
            throw new SocketException(mContext.getString(R.string.send_message_fail));
        }
	}

	/**
	 * 审批申请加入组织
	 */
	public void applyJoinOrgAgree(String touid, String msg,String ManagerId,String msgid,String agree,String joinid) {

		// The approval is sent as the ManagerId argument; no cached user id is involved.
		long packet = jni_socket_api.CreatePacket();
		if (packet == 0) {
			LogUtil.newInstance(AppSystem.getInstance().getContext(), CCPSOCKETAPI).info("applyJoinOrgAgree:" + mContext.getString(R.string.build_send_pakage_fail));
            throw new SocketException(mContext.getString(R.string.build_send_pakage_fail));
		}
        jni_socket_api.SetCommand(packet, "xns", "CCP_DEPT_MSG");
        jni_socket_api.SetCommand(packet, "cmd", "RESPOSE_JOINORG");                    //socket命令
        jni_socket_api.SetCommand(packet, "fromuid", ManagerId);
        jni_socket_api.SetCommand(packet, "touid", touid);
        jni_socket_api.SetCommand(packet, "appid", appId);

        // The packet's msgid field carries the joinid argument, and its joinid field carries the
        // msgid argument. The log line below prints them the same way, so it matches what is sent.
        jni_socket_api.SetCommand(packet, "msgid", joinid);
        jni_socket_api.SetCommand(packet, "joinid", msgid);
        jni_socket_api.SetCommand(packet, "orgid", AppSystem.getInstance().readXMLFromAssets("appId.xml", "orgId"));

        // The agree argument is forwarded verbatim as a string; its accepted values are not
        // checked here.
        jni_socket_api.SetCommand(packet, "agree", agree);
        try {
        	jni_socket_api.SetCommand_GBK(packet, "msg", msg.getBytes("gbk"));
        } catch (UnsupportedEncodingException e) {
        	e.printStackTrace();
        }

		// Logs every field at error level, including the plain msg text, just before sending.
		Log.e("messageCenter1","fromuid="+ (ManagerId) +",touid="+ touid +",appid=" + appId +",msgid=" + joinid + ",orgid=" +AppSystem.getInstance().readXMLFromAssets("appId.xml", "orgId") +",joinid="+(msgid)+",agree="+agree+",msg="+msg);
		int ret = jni_socket_api.SendPacket(PlatformPlug_in.getInstance().getObjId(), packet);
		if (ret == 0) {
			LogUtil.newInstance(AppSystem.getInstance().getContext(), CCPSOCKETAPI).info("applyJoinOrgAgree:" + mContext.getString(R.string.send_message_fail));
            throw new SocketException(mContext.getString(R.string.send_message_fail));
		}
	}

	/**
	 * 回复管理员审批通知
	 * @param xns
	 * @param cmd
	 * @param msgid
	 * @throws SocketException
	 */
	public void replyAdminApproveNotify(String xns, String cmd, String msgid) {
		// The xns and cmd arguments do not reach the packet; the fixed CCP_DEPT_MSG and
		// RESPOSE_JOINORG_PUSH values below are sent instead.
		long packet = jni_socket_api.CreatePacket();
		if (packet == 0) {
			LogUtil.newInstance(AppSystem.getInstance().getContext(), CCPSOCKETAPI).info("replyAdminApproveNotify:" + mContext.getString(R.string.build_send_pakage_fail));
            throw new SocketException(mContext.getString(R.string.build_send_pakage_fail));
		}
		jni_socket_api.SetCommand(packet, "xns", "CCP_DEPT_MSG");
		jni_socket_api.SetCommand(packet, "cmd", "RESPOSE_JOINORG_PUSH");
		// The sender is picked in order: the last logged-in user id when a user is logged in,
		// otherwise ApplyOrgActivity.currentPrivateUserId when it is non-empty. If neither holds,
		// this method sets no fromuid at all.
		if (ILoginService.getIntance().isUserLogin()){
			jni_socket_api.SetCommand(packet, "fromuid", ILoginService.getIntance().getLastUserId()); //fromuid  userId
		} else if (!TextUtils.isEmpty(ApplyOrgActivity.currentPrivateUserId)) {
			jni_socket_api.SetCommand(packet, "fromuid", ApplyOrgActivity.currentPrivateUserId);
		}
		jni_socket_api.SetCommand(packet, "appid", appId);
		jni_socket_api.SetCommand(packet, "msgid", msgid);
		int ret = jni_socket_api.SendPacket(PlatformPlug_in.getInstance().getObjId(), packet);
		if (ret == 0) {
			LogUtil.newInstance(AppSystem.getInstance().getContext(), CCPSOCKETAPI).info("replyAdminApproveNotify:" + mContext.getString(R.string.send_message_fail));
            throw new SocketException(mContext.getString(R.string.send_message_fail));
		}
	}

	/**
	 * 回复加入组织通知
	 * @param xns
	 * @param cmd
	 * @param msgid
	 * @throws SocketException
	 */
	public void replyAcceptMessage(String xns, String cmd, String msgid) {
		long packet = jni_socket_api.CreatePacket();
		if (packet == 0) {
			LogUtil.newInstance(AppSystem.getInstance().getContext(), CCPSOCKETAPI).info("replyAcceptMessage:" + mContext.getString(R.string.build_send_pakage_fail));
            throw new SocketException(mContext.getString(R.string.build_send_pakage_fail));
		}
		jni_socket_api.SetCommand(packet, "xns", "CCP_DEPT_MSG");
		jni_socket_api.SetCommand(packet, "cmd", "JOINORG_NOTIFY");
		// Uses the last logged-in user id without checking login state, and fixes the receiver to
		// "0", as replyApproveOrgApplyMessage does.
		jni_socket_api.SetCommand(packet, "fromuid", ILoginService.getIntance().getLastUserId()); //fromuid  userId
		jni_socket_api.SetCommand(packet, "touid", "0");
		jni_socket_api.SetCommand(packet, "appid", appId);
		jni_socket_api.SetCommand(packet, "msgid", msgid);
		int ret = jni_socket_api.SendPacket(PlatformPlug_in.getInstance().getObjId(), packet);
		if (ret == 0) {
			LogUtil.newInstance(AppSystem.getInstance().getContext(), CCPSOCKETAPI).info("replyAcceptMessage:" + mContext.getString(R.string.send_message_fail));
            throw new SocketException(mContext.getString(R.string.send_message_fail));
		}
	}

	/**
	 * 回复离线申请消息
	 * @param msgid
	 * @throws SocketException
	 */
	public void replyOfflineApply(String msgid) {
		// Only the message id varies; namespace, command, sender source and app id are all fixed.
		long packet = jni_socket_api.CreatePacket();
		if (packet == 0) {
			LogUtil.newInstance(AppSystem.getInstance().getContext(), CCPSOCKETAPI).info("replyOfflineApply:" + mContext.getString(R.string.build_send_pakage_fail));
            throw new SocketException(mContext.getString(R.string.build_send_pakage_fail));
		}
		jni_socket_api.SetCommand(packet, "xns", "CCP_DEPT_MSG");
		jni_socket_api.SetCommand(packet, "cmd", "OFFLINE_MSG");
		// Same sender source as replyAcceptMessage: the last logged-in user id from ILoginService,
		// not the cached userId field.
		jni_socket_api.SetCommand(packet, "fromuid", ILoginService.getIntance().getLastUserId());
		jni_socket_api.SetCommand(packet, "appid", appId);
		jni_socket_api.SetCommand(packet, "msgid", msgid);
		int ret = jni_socket_api.SendPacket(PlatformPlug_in.getInstance().getObjId(), packet);
		if (ret == 0) {
			LogUtil.newInstance(AppSystem.getInstance().getContext(), CCPSOCKETAPI).info("replyOfflineApply:" + mContext.getString(R.string.send_message_fail));
            throw new SocketException(mContext.getString(R.string.send_message_fail));
		}
	}

}
