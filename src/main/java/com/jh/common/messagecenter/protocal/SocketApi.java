/*
 * Keeps at most one native connection per instance, held by the handle objId, where 0 means none.
 * initSocket records the user and connects on a new thread; open then checks that the user is
 * still current, connects and sends the LOGIN packet. The native listener calls back with each
 * packet handle, which dispatch either consumes and destroys or forwards raw to the handlers, and
 * with each closure, which clears objId. A connectivity receiver reopens the socket for the
 * recorded user when the network returns.
 */
package com.jh.common.messagecenter.protocal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jh.common.app.application.AddressConfig;
import com.jh.common.messagecenter.IMessageHandler;
import com.jh.common.messagecenter.JHMessage;
import com.jh.common.messagecenter.MessagePacket;
import com.jh.socketc.jni_socket_api;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's message socket: one connection to the message center for the user of the session,
 * opened with a login packet (the user, the app and this device). Each packet it reads goes to the
 * handlers; a push of the message center ("PUSH") goes to them as a MessagePacket, on the main thread. When the center
 * says the user has logged in on another device ("REPEAT_LOGIN"), the RepeateLogin callback is told
 * on the main thread.
 */
public class SocketApi {
	/** The port of the message center; the chat platform sets it at start. */
	public static final int DEFAULT_PORT = 3888;

	private static SocketApi instance;

	private final Context context;
	private final String channel;
	/**
	 * Copy-on-write, so handlers can be added or removed from any thread while a dispatch loop is
	 * iterating.
	 */
	private final List<IMessageHandler> handlers = new CopyOnWriteArrayList<IMessageHandler>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Read by open when it connects, so setPort must be called before initSocket to take effect.
	 */
	private int port = DEFAULT_PORT;
	private long objId;
	private String appId;
	private String userId;
	private RepeateLogin repeateLogin;

	/**
	 * Told when the user's account has logged in on another device.
	 */
	public interface RepeateLogin {
		void callBack();
	}

	/**
	 * A socket of its own on the given channel (the chat platform keeps its own ones).
	 */
	public SocketApi(Context context, String channel) {
		this.context = context.getApplicationContext();
		this.channel = channel;
		// As the message center's library does, the user's connection is kept: lost, it opens again when the network returns.
		this.context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// userId is copied once because closeSocket may set it to null at the same time;
				// the reconnect is skipped when no user is recorded or the broadcast reports no
				// connectivity.
				String user = userId;
				if (user != null && !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
					initSocket(appId, user);
				}
			}
		}, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public static synchronized SocketApi getInstance(Context context) {
		if (instance == null) {
			instance = new SocketApi(context, "center");
		}
		return instance;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setRepeateLogin(RepeateLogin repeateLogin) {
		this.repeateLogin = repeateLogin;
	}

	public void addMessageHandler(IMessageHandler handler) {
		add(handler);
	}

	public void add(IMessageHandler handler) {
		if (handler != null && !handlers.contains(handler)) {
			handlers.add(handler);
		}
	}

	public void remove(IMessageHandler handler) {
		handlers.remove(handler);
	}

	public long getObjId() {
		return objId;
	}

	public boolean isConnected() {
		return objId != 0 && jni_socket_api.IsConnected(objId);
	}

	/**
	 * Opens the socket for the user (closing the one of another user), in the background.
	 */
	public synchronized void initSocket(final String appId, final String userId) {
		// Does nothing for an empty user, or for the same user while connected; a different user,
		// or the same user while disconnected, closes the current socket first.
		if (TextUtils.isEmpty(userId) || (userId.equals(this.userId) && isConnected())) {
			return;
		}
		// closeSocket clears userId, so the fields must be set after it; setting them before would
		// lose the user.
		closeSocket();
		this.appId = appId;
		this.userId = userId;
		new Thread() {
			@Override
			public void run() {
				open(appId, userId);
			}
		}.start();
	}

	public synchronized void closeSocket() {
		if (objId != 0) {
			jni_socket_api.Close(objId);
			objId = 0;
		}
		userId = null;
	}

	private synchronized void open(String appId, String userId) {
		// If another initSocket or closeSocket changed the user while this thread waited for the
		// lock, the stale connection is not opened.
		if (!userId.equals(this.userId)) {
			return;
		}
		String host = AddressConfig.getInstance().getAddress("MessageCenterAddress");
		long id = jni_socket_api.Connect(host, port, new jni_socket_api.PacketListener() {
			@Override
			public void onPacket(long packId) {
				dispatch(packId);
			}

			@Override
			public void onClosed(long closed) {
				synchronized (SocketApi.this) {
					// Clears objId only when the closed handle is still the current one, so a late
					// close of an old connection does not drop a newer one.
					if (objId == closed) {
						objId = 0;
					}
				}
			}
		});
		// A 0 handle means the connect failed; objId stays 0, and because userId stays set, the
		// next initSocket for this user or a network change tries again.
		if (id == 0) {
			return;
		}
		objId = id;
		long packet = jni_socket_api.CreatePacket();
		jni_socket_api.SetCommand(packet, "xns", "SYS");
		jni_socket_api.SetCommand(packet, "cmd", "LOGIN");
		jni_socket_api.SetCommand(packet, "uid", userId);
		jni_socket_api.SetCommand(packet, "appid", appId);
		jni_socket_api.SetCommand(packet, "device", deviceId());
		jni_socket_api.SetCommand(packet, "channel", channel);
		jni_socket_api.SendPacket(id, packet);
	}

	/**
	 * This install's id, so that the center tells another device's login from this one's.
	 */
	private String deviceId() {
		// Generates a random UUID on first use and keeps it in the messageCenter preferences, so
		// it stays the same across restarts until the app's data is cleared.
		SharedPreferences prefs = context.getSharedPreferences("messageCenter", Context.MODE_PRIVATE);
		String id = prefs.getString("device", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString("device", id).commit();
		}
		return id;
	}

	private void dispatch(long packId) {
		String xns = jni_socket_api.GetCommand(packId, "xns");
		String cmd = jni_socket_api.GetCommand(packId, "cmd");
		if ("SYS".equals(xns) && "REPEAT_LOGIN".equals(cmd)) {
			// The packet is destroyed and the socket closed before the callback, and closeSocket
			// also clears userId, so the network receiver does not reconnect this user.
			jni_socket_api.DestroyPacket(packId);
			closeSocket();
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (repeateLogin != null) {
						repeateLogin.callBack();
					}
				}
			});
			return;
		}
		if ("SYS".equals(xns) && "PUSH".equals(cmd)) {
			List<JHMessage> messages = com.jh.util.GsonUtil.parseList(jni_socket_api.GetCommand(packId, "messages"),
					JHMessage.class);
			// The messages are read out before the packet is destroyed, so only the parsed list
			// reaches the main thread.
			jni_socket_api.DestroyPacket(packId);
			final MessagePacket packet = new MessagePacket(messages);
			// Pushed messages reach the handlers on the main thread, as the app's other events do.
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					for (IMessageHandler handler : handlers) {
						handler.handleMessage(packet);
					}
				}
			});
			return;
		}
		// Other packets go to the handlers on whatever thread the native listener calls from, with
		// the handle still live; they are not destroyed here.
		for (IMessageHandler handler : handlers) {
			handler.handleMessage(packId);
		}
	}

	/**
	 * Sends a message: the given fields, the sender and the app, and the body (GBK).
	 */
	public void sendMessage(String fromUserId, String appId, Map<String, String> fields, String content)
			throws SocketException {
		long packet = jni_socket_api.CreatePacket();
		// The caller's fields are set first, so a field named fromuid or appid is overwritten by
		// the parameters.
		for (Map.Entry<String, String> field : fields.entrySet()) {
			jni_socket_api.SetCommand(packet, field.getKey(), field.getValue());
		}
		jni_socket_api.SetCommand(packet, "fromuid", fromUserId);
		jni_socket_api.SetCommand(packet, "appid", appId);
		try {
			jni_socket_api.SetCommand_GBK(packet, "msg", content == null ? new byte[0] : content.getBytes("gbk"));
		} catch (UnsupportedEncodingException e) {
			throw new SocketException(e.getMessage());
		}
		// A 0 return from SendPacket is raised as a SocketException.
		if (jni_socket_api.SendPacket(objId, packet) == 0) {
			throw new SocketException("send failed");
		}
	}
}
