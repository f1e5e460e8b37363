/*
 * One process-wide object holds two SocketApi connections and creates each lazily through
 * socket(), chosen by the isCCP flag. Because of this, the port, handler and repeat-login calls
 * and initSocket all reach the same instance for a given flag. The static messageHandler turns
 * pushed packets into notification items for the listener held here. startMainActivity opens the
 * home screen, passing the name, logo and theme as extras.
 */
package com.jh.ccp.plug_in;

import android.content.Context;
import android.content.Intent;

import com.jh.ccp.activity.HomePagerActivity;
import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.common.messagecenter.DefaultMessageHandler;
import com.jh.common.messagecenter.IMessageHandler;
import com.jh.common.messagecenter.JHMessage;
import com.jh.common.messagecenter.MessagePacket;
import com.jh.common.messagecenter.protocal.SocketApi;
import com.jh.platformComponentInterface.Interface.IMessageListener;
import com.jh.platformComponentInterface.Interface.ISummaryUpdate;
import com.jh.platformComponentInterface.model.MessageItemModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The chat platform's plug-in into the message center: its two sockets, the platform socket of
 * the org's chat (isCCP true) and the default socket of the customer service, with their handlers,
 * the summary listeners, and the platform's main screen.
 */
public class PlatformPlug_in {
	/**
	 * Made lazily in getInstance, which is synchronized.
	 */
	private static PlatformPlug_in instance;

	/**
	 * Both stay null until socket() first asks for them. closeSocket, getObjId and isConnected
	 * treat null as closed.
	 */
	private SocketApi ccpSocket;
	private SocketApi defaultSocket;
	/**
	 * Read by messageHandler on each packet; while it is null, pushed packets are dropped.
	 */
	private IMessageListener.OnMsgNotifcationListener msgNotifcationListener;
	/**
	 * Kept free of repeats, because registration checks contains first.
	 */
	private final List<ISummaryUpdate> summaryListeners = new ArrayList<ISummaryUpdate>();
	private final InitDefault initDefault = new InitDefault();

	/**
	 * Shows the messages the platform pushes as notifications.
	 */
	private static final IMessageHandler messageHandler = new DefaultMessageHandler() {
		@Override
		public void handleMessage(MessagePacket message) {
			// getInstance is called on each packet rather than captured, because this static
			// handler is built before any instance exists.
			IMessageListener.OnMsgNotifcationListener listener = getInstance().msgNotifcationListener;
			if (listener == null || message == null || message.getMessages() == null) {
				return;
			}
			for (JHMessage msg : message.getMessages()) {
				// Each message becomes one notification item. The content fills both text slots,
				// and the time is when the message is handled here, not when it was sent.
				listener.onMsgNotifcation(new MessageItemModel(msg.getAppId(), msg.getContent(), msg.getContent(), 0,
						new Date()));
			}
		}
	};

	/**
	 * Whether the default socket is opened beside the platform one.
	 */
	public static class InitDefault {
		public boolean initDefaultSocket() {
			return true;
		}
	}

	private PlatformPlug_in() {
	}

	public static synchronized PlatformPlug_in getInstance() {
		if (instance == null) {
			instance = new PlatformPlug_in();
		}
		return instance;
	}

	public static IMessageHandler getMessageHandler() {
		return messageHandler;
	}

	/**
	 * synchronized so two threads asking at once share one socket. Only the first call's context
	 * reaches the SocketApi constructor; e.g. socket(ctx, true) called twice returns the same
	 * "ccp" SocketApi.
	 */
	private synchronized SocketApi socket(Context context, boolean isCCP) {
		if (isCCP) {
			if (ccpSocket == null) {
				ccpSocket = new SocketApi(context, "ccp");
			}
			return ccpSocket;
		}
		if (defaultSocket == null) {
			defaultSocket = new SocketApi(context, "default");
		}
		return defaultSocket;
	}

	public InitDefault getInitDefault() {
		return initDefault;
	}

	public void setMessageCenterPort(Context context, boolean isCCP, int port) {
		socket(context, isCCP).setPort(port);
	}

	public void setCallBack(Context context, boolean isCCP, SocketApi.RepeateLogin callBack) {
		socket(context, isCCP).setRepeateLogin(callBack);
	}

	public void addMessageHandler(Context context, boolean isCCP, IMessageHandler handler) {
		socket(context, isCCP).addMessageHandler(handler);
	}

	/**
	 * Opens the socket for the user.
	 */
	public void initSocket(Context context, boolean isCCP, String appId, String uid) {
		socket(context, isCCP).initSocket(appId, uid);
	}

	/**
	 * Opens the socket for the org user of the session, if it is not open.
	 */
	public void openSocket(Context context, boolean isCCP, String appId) {
		// The user id comes from the OrgUserInfoDTO singleton, so it must already hold the
		// session's user when this is called.
		socket(context, isCCP).initSocket(appId, OrgUserInfoDTO.getInstance().getUserId());
	}

	/**
	 * Closes the platform socket.
	 */
	public void closeSocket() {
		// Closes only the platform socket; closeAllSocket also closes the default one.
		if (ccpSocket != null) {
			ccpSocket.closeSocket();
		}
	}

	public void closeAllSocket() {
		closeSocket();
		if (defaultSocket != null) {
			defaultSocket.closeSocket();
		}
	}

	/**
	 * The connection of the platform socket, on which the chat's packets are sent.
	 */
	public long getObjId() {
		// Returns 0 when the platform socket has never been made.
		return ccpSocket == null ? 0 : ccpSocket.getObjId();
	}

	public boolean isConnected(boolean isCCP) {
		// Reads the fields directly, so checking the connection never creates a socket.
		SocketApi socket = isCCP ? ccpSocket : defaultSocket;
		return socket != null && socket.isConnected();
	}

	public void setmMsgNotifcationListener(IMessageListener.OnMsgNotifcationListener listener) {
		msgNotifcationListener = listener;
	}

	public void registerSummaryUpdateListener(ISummaryUpdate listener) {
		if (!summaryListeners.contains(listener)) {
			summaryListeners.add(listener);
		}
	}

	/**
	 * The platform's main screen: the chat platform's home.
	 */
	public Class<?> getMainActivityClass() {
		return HomePagerActivity.class;
	}

	public void startMainActivity(Context context, String name, String url, int theme) {
		Intent intent = new Intent(context, getMainActivityClass());
		// The name is sent twice, as logo_name and as title.
		intent.putExtra("logo_name", name);
		intent.putExtra("logo_url", url);
		intent.putExtra("theme", theme);
		intent.putExtra("title", name);
		// Android needs FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
		// context such as the application, so the flag is added only in that case.
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
