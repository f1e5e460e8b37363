/*
 * Classifies incoming socket packets: each test compares a packet's xns and cmd with one fixed
 * pair and is true only when both match exactly. A null xns or cmd never matches, because the
 * fixed strings are the receivers of equals. The same command, such as SEND_MSG or OFFLINE_MSG,
 * means different things under the chat, group and dept namespaces, so both parts are always
 * checked. isForeground is a separate check on whether the app's own process is in front.
 */
package com.jh.ccp.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * What a packet of the platform socket is, by its namespace (xns) and command (cmd). A message or
 * request relayed to its receivers keeps the sender's command; the server's answer to the sender
 * adds "_RSP"; what the server tells the other members adds "_NOTIFY"; what was kept for an
 * offline user comes as OFFLINE_MSG.
 */
public class MessageUtils {
	/**
	 * The four namespace values a packet can carry in its xns field.
	 */
	public static final String CHAT = "CCP_CHAT_MSG";
	public static final String GROUP = "CCP_GROUP_MSG";
	public static final String DEPT = "CCP_DEPT_MSG";
	public static final String SHARE = "CCP_SHARE_MSG";

	/**
	 * Calling equals on the wanted strings keeps null arguments from throwing.
	 */
	private static boolean is(String xns, String cmd, String wantXns, String wantCmd) {
		return wantXns.equals(xns) && wantCmd.equals(cmd);
	}

	public static boolean isSingleChat(String xns, String cmd) {
		// A one-to-one message relayed to this user keeps the sender's SEND_MSG command.
		return is(xns, cmd, CHAT, "SEND_MSG");
	}

	public static boolean isSingleChatReq(String xns, String cmd) {
		// Matches the server's SEND_MSG_RSP answer to a message this user sent.
		return is(xns, cmd, CHAT, "SEND_MSG_RSP");
	}

	public static boolean isSingleChatOffline(String xns, String cmd) {
		// Chat messages kept for this user while they were offline.
		return is(xns, cmd, CHAT, "OFFLINE_MSG");
	}

	public static boolean isModifUserInfo(String xns, String cmd) {
		// A change to a user's info arrives under the chat namespace, not the group or dept one.
		return is(xns, cmd, CHAT, "CCP_MODIFY_USERINFO");
	}

	public static boolean isGroupChat(String xns, String cmd) {
		// Group messages reuse the chat command names; only the namespace tells them apart.
		return is(xns, cmd, GROUP, "SEND_MSG");
	}

	public static boolean isGroupChatReq(String xns, String cmd) {
		return is(xns, cmd, GROUP, "SEND_MSG_RSP");
	}

	public static boolean isGroupChatOffline(String xns, String cmd) {
		return is(xns, cmd, GROUP, "OFFLINE_MSG");
	}

	/**
	 * Create, invite, member-limit, member-removal, quit and rename each come as an _RSP form for
	 * the acting user and a _NOTIFY form for the other members.
	 */
	public static boolean isCreateGroupReq(String xns, String cmd) {
		return is(xns, cmd, GROUP, "CREATE_GROUP_RSP");
	}

	public static boolean isGroupCreateNotify(String xns, String cmd) {
		return is(xns, cmd, GROUP, "CREATE_GROUP_NOTIFY");
	}

	public static boolean isGroupInviteReq(String xns, String cmd) {
		return is(xns, cmd, GROUP, "INVITE_JOIN_GROUP_RSP");
	}

	public static boolean isGroupInviteNotify(String xns, String cmd) {
		return is(xns, cmd, GROUP, "INVITE_JOIN_GROUP_NOTIFY");
	}

	public static boolean isGroupMAXReq(String xns, String cmd) {
		return is(xns, cmd, GROUP, "SET_PEOPLE_NUM_RSP");
	}

	public static boolean isModifGroupLimit(String xns, String cmd) {
		return is(xns, cmd, GROUP, "SET_PEOPLE_NUM_NOTIFY");
	}

	public static boolean isDelGroupMemberReq(String xns, String cmd) {
		return is(xns, cmd, GROUP, "DELETE_GRPUSER_RSP");
	}

	public static boolean isDelMemberNotify(String xns, String cmd) {
		return is(xns, cmd, GROUP, "DELETE_GRPUSER_NOTIFY");
	}

	public static boolean isQuitGroupReq(String xns, String cmd) {
		return is(xns, cmd, GROUP, "USER_QUIT_GROUP_RSP");
	}

	public static boolean isQuitGroupNotify(String xns, String cmd) {
		return is(xns, cmd, GROUP, "USER_QUIT_GROUP_NOTIFY");
	}

	public static boolean isGroupListReq(String xns, String cmd) {
		// The four FETCH_ tests match only _RSP answers; no _NOTIFY form of a fetch is tested.
		return is(xns, cmd, GROUP, "FETCH_GROUP_LIST_RSP");
	}

	public static boolean isGroupListUsersReq(String xns, String cmd) {
		return is(xns, cmd, GROUP, "FETCH_GROUP_LIST_USERS_RSP");
	}

	public static boolean isGroupInfoReq(String xns, String cmd) {
		return is(xns, cmd, GROUP, "FETCH_GROUP_INFO_RSP");
	}

	public static boolean isGroupMemberReq(String xns, String cmd) {
		return is(xns, cmd, GROUP, "FETCH_GROUP_MEMBERS_RSP");
	}

	public static boolean isGroupNameReq(String xns, String cmd) {
		// Renames use CCP_MODIFY_GROUP, which has the CCP_ prefix in the command as well as in the
		// namespace.
		return is(xns, cmd, GROUP, "CCP_MODIFY_GROUP_RSP");
	}

	public static boolean isModifGroupName(String xns, String cmd) {
		return is(xns, cmd, GROUP, "CCP_MODIFY_GROUP_NOTIFY");
	}

	public static boolean isMicroShareNotify(String xns, String cmd) {
		// Share notices come only as SHARE_NOTIFY under the share namespace.
		return is(xns, cmd, SHARE, "SHARE_NOTIFY");
	}

	/** An application to join the org, reaching the administrator. */
	public static boolean isApplyOrg(String xns, String cmd) {
		return is(xns, cmd, DEPT, "JOINORG");
	}

	/** The administrator's answer, reaching the applicant. */
	public static boolean isApplyOrgAgree(String xns, String cmd) {
		// Compared character for character with the server's command text, so the spelling of
		// RESPOSE here must not change.
		return is(xns, cmd, DEPT, "RESPOSE_JOINORG");
	}

	/** An application pushed to the other administrators. */
	public static boolean isApproveOrgApply(String xns, String cmd) {
		return is(xns, cmd, DEPT, "RESPOSE_JOINORG_PUSH");
	}

	/** Another administrator has answered an application. */
	public static boolean isAdminApproveMessage(String xns, String cmd) {
		return is(xns, cmd, DEPT, "JOINORG_NOTIFY");
	}

	/** A user has accepted and joined the org. */
	public static boolean isAccept(String xns, String cmd) {
		return is(xns, cmd, DEPT, "ACCEPT_JOINORG");
	}

	public static boolean isOfflineApplyOrgMessage(String xns, String cmd) {
		// Offline join applications share OFFLINE_MSG with chat and group, and are told apart only
		// by the dept namespace.
		return is(xns, cmd, DEPT, "OFFLINE_MSG");
	}

	/**
	 * Whether one of the app's screens is in front.
	 */
	public static boolean isForeground(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
		// getRunningAppProcesses can return null, which counts as not in front.
		if (processes == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			// Only the process named after the package is checked and the first match decides;
			// importance must be exactly foreground, so an app that is merely visible counts as
			// not in front.
			if (process.processName.equals(context.getPackageName())) {
				return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return false;
	}
}
