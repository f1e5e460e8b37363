/*
 * Sends the acknowledgement for incoming group packets over the shared message socket. Every
 * public reBack method is a named entry for one packet kind and forwards its arguments unchanged
 * to the private reBack. That method builds the answer map and sends it as the current user of the
 * current app. The handler is a lazily created singleton that keeps only the application context,
 * so the long-lived instance never holds on to an activity.
 */
package com.jh.contact.group.message;

import android.content.Context;

import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.messagecenter.protocal.SocketApi;
import com.jh.common.messagecenter.protocal.SocketException;

import java.util.HashMap;

/**
 * Acknowledges the group packets that ask for it (reback "1"): the answer echoes the packet's
 * xns, cmd, msgid and group, with ret "1".
 */
public class GroupMessageRebackHandler {
	private static GroupMessageRebackHandler instance;
	private final Context context;

	private GroupMessageRebackHandler(Context context) {
		this.context = context;
	}

	/**
	 * Synchronized so that two threads arriving at once still create only one instance; any
	 * context passed after the first call is ignored.
	 */
	public static synchronized GroupMessageRebackHandler getInstance(Context context) {
		if (instance == null) {
			instance = new GroupMessageRebackHandler(context.getApplicationContext());
		}
		return instance;
	}

	private void reBack(String xns, String cmd, String msgid, String fromuid, String groupid) {
		HashMap<String, String> fields = new HashMap<String, String>();
		fields.put("xns", xns);
		fields.put("cmd", cmd);
		fields.put("msgid", msgid);
		// The packet's sender becomes the recipient, so the acknowledgement goes back to whoever
		// sent the group packet.
		fields.put("touid", fromuid);
		fields.put("groupid", groupid);
		// The same fixed "1" is sent for every packet kind.
		fields.put("ret", "1");
		// A send failure is only logged: the acknowledgement is not retried and the caller is not
		// told.
		try {
			SocketApi.getInstance(context).sendMessage(ContextDTO.getCurrentUserId(),
					AppSystem.getInstance().getAppId(), fields, "");
		} catch (SocketException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each wrapper takes the fields straight from the incoming packet. Keep the order xns, cmd,
	 * msgid, fromuid, groupid, because all five are Strings and a swap would still compile.
	 */
	public void reBackAddToGroupMessage(String xns, String cmd, String msgid, String fromuid, String groupid) {
		reBack(xns, cmd, msgid, fromuid, groupid);
	}

	public void reBackAppOwnerGetGroupBuildMessage(String xns, String cmd, String msgid, String fromuid, String groupid) {
		reBack(xns, cmd, msgid, fromuid, groupid);
	}

	public void reBackApplyJoinGroupMessage(String xns, String cmd, String msgid, String fromuid, String groupid) {
		reBack(xns, cmd, msgid, fromuid, groupid);
	}

	public void reBackGagGroupMessage(String xns, String cmd, String msgid, String fromuid, String groupid) {
		reBack(xns, cmd, msgid, fromuid, groupid);
	}

	public void reBackGroupMessage(String xns, String cmd, String msgid, String fromuid, String groupid) {
		reBack(xns, cmd, msgid, fromuid, groupid);
	}

	public void reBackJoinGroupApproveMessage(String xns, String cmd, String msgid, String fromuid, String groupid) {
		reBack(xns, cmd, msgid, fromuid, groupid);
	}

	public void reBackModifyGroupInfoMessage(String xns, String cmd, String msgid, String fromuid, String groupid) {
		reBack(xns, cmd, msgid, fromuid, groupid);
	}

	public void reBackOwnerDropGroupMessage(String xns, String cmd, String msgid, String fromuid, String groupid) {
		reBack(xns, cmd, msgid, fromuid, groupid);
	}

	public void reBackOwnerSendApproveMessage(String xns, String cmd, String msgid, String fromuid, String groupid) {
		reBack(xns, cmd, msgid, fromuid, groupid);
	}

	public void reBackQuitGroupMessage(String xns, String cmd, String msgid, String fromuid, String groupid) {
		reBack(xns, cmd, msgid, fromuid, groupid);
	}

	public void reBackShotUserMessage(String xns, String cmd, String msgid, String fromuid, String groupid) {
		reBack(xns, cmd, msgid, fromuid, groupid);
	}
}
