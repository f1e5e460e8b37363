package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the message center's socket (port 3888): each line is a packet of named fields
 * ("name=base64 ..."). A connection logs in first (xns SYS, cmd LOGIN: uid, appid, device and
 * channel); a second login of the same user and channel from another device ends the first one with
 * SYS REPEAT_LOGIN. A packet with a "touid" is relayed to that user's connections on the same
 * channel (kept until the user logs in when there are none), a square's or group's message
 * (squareid, groupid) to its other members; a chat message (cmd SEND_MSG) is answered to its sender
 * with SEND_MSG_RSP. The chat platform's group requests are kept and told as {@link #group} says.
 */
final class MessageSocket {
	static final int PORT = 3888;

	private final ServerSocket server;
	private final List<Connection> connections = new CopyOnWriteArrayList<>();
	/** Packets kept for users who are offline, with the channel they go to. */
	private final List<Map<String, byte[]>> waiting = new ArrayList<>();

	private final StandInServer standIn;

	MessageSocket(int port, StandInServer standIn) throws IOException {
		this.standIn = standIn;
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress("127.0.0.1", port));
		Thread accept = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Connection c = new Connection(server.accept());
					connections.add(c);
					c.start();
				} catch (IOException e) {
					return;
				}
			}
		}, "message-socket");
		accept.setDaemon(true);
		accept.start();
	}

	void stop() {
		try {
			server.close();
		} catch (IOException e) {
			// already closed
		}
		for (Connection c : connections) c.close();
	}

	/** Whether the user has a logged-in connection. */
	boolean isOnline(String uid) {
		for (Connection c : connections)
			if (uid.equals(c.uid)) return true;
		return false;
	}

	private static String text(Map<String, byte[]> p, String key) {
		byte[] v = p.get(key);
		return v == null ? "" : new String(v, StandardCharsets.UTF_8);
	}

	private static void put(Map<String, byte[]> p, String key, String value) {
		p.put(key, value.getBytes(StandardCharsets.UTF_8));
	}

	private synchronized void received(Connection from, Map<String, byte[]> p) {
		String xns = text(p, "xns");
		String cmd = text(p, "cmd");
		if (xns.equals("SYS") && cmd.equals("LOGIN")) {
			from.uid = text(p, "uid");
			from.device = text(p, "device");
			from.channel = text(p, "channel");
			from.appId = text(p, "appid");
			for (Connection c : connections) {
				if (c != from && from.uid.equals(c.uid) && from.channel.equals(c.channel)) {
					if (!from.device.equals(c.device)) {
						Map<String, byte[]> repeat = new LinkedHashMap<>();
						put(repeat, "xns", "SYS");
						put(repeat, "cmd", "REPEAT_LOGIN");
						c.send(repeat);
					}
					c.close();
				}
			}
			List<Object> applications = new ArrayList<>();
			Map<String, byte[]> bundle = new LinkedHashMap<>();
			for (Map<String, byte[]> w : new ArrayList<>(waiting)) {
				if (from.uid.equals(text(w, "touid")) && from.channel.equals(text(w, "channel"))) {
					waiting.remove(w);
					w.remove("channel");
					if (!text(w, "cmd").equals("RESPOSE_JOINORG_PUSH")) {
						from.send(w);
						continue;
					}
					// Applications kept for an administrator go in the centre's offline form: one CCP_DEPT_MSG OFFLINE_MSG
					// whose msgjson lists each as [type, fromid, msgid, msg, joinid, agree, sendtime].
					applications.add(java.util.Arrays.asList(text(w, "cmd"), text(w, "fromuid"), text(w, "msgid"), gbk(w, "msg"),
							text(w, "joinid"), text(w, "agree"), text(w, "sendtime")));
					for (String key : new String[] { "xns", "touid", "appid", "orgid" }) bundle.put(key, w.get(key));
				}
			}
			if (!applications.isEmpty()) {
				put(bundle, "cmd", "OFFLINE_MSG");
				put(bundle, "msgid", UUID.randomUUID().toString());
				put(bundle, "reback", "1");
				bundle.put("msgjson", StandInServer.Json.write(applications).getBytes(Charset.forName("GBK")));
				from.send(bundle);
			}
			return;
		}
		if (from.uid == null) return;
		// The chat platform's server writes the milliseconds after a dot, the message center's after a colon.
		String sendtime = new SimpleDateFormat(from.channel.equals("ccp") ? "yyyy-MM-dd HH:mm:ss.SSS"
				: "yyyy-MM-dd HH:mm:ss:SSS").format(new Date());
		put(p, "sendtime", sendtime);
		if (xns.equals("CCP_DEPT_MSG") && (cmd.equals("JOINORG") || cmd.equals("RESPOSE_JOINORG"))) {
			joinOrg(from, p, cmd);
			return;
		}
		if (xns.equals("CCP_GROUP_MSG") && !cmd.equals("SEND_MSG")) {
			group(from, p, cmd, sendtime);
			return;
		}
		String touid = text(p, "touid");
		String squareid = text(p, "squareid");
		String groupid = text(p, "groupid");
		List<Object> to = new ArrayList<>();
		if (!touid.isEmpty()) {
			// A message to a scene goes to its service users, marked as a visitor's (source 1), as the message proxy hands it on.
			for (Object u : standIn.list("sceneUsers")) {
				if (touid.equals(StandInServer.asMap(u).get("sceneType"))) to.add(StandInServer.asMap(u).get("userid"));
			}
			if (to.isEmpty()) {
				to.add(touid);
			} else {
				Map<String, Object> msg = StandInServer.asMap(StandInServer.Json.parse(new String(p.get("msg"), Charset.forName("GBK"))));
				msg.put("source", 1);
				p.put("msg", StandInServer.Json.write(msg).getBytes(Charset.forName("GBK")));
			}
		} else if (cmd.equals("SEND_MSG") && !(squareid + groupid).isEmpty()) {
			// A square's or group's message goes to its other members; a square keeps it for its history.
			Map<String, Object> room = xns.equals("CCP_GROUP_MSG") ? standIn.find("groups", "groupid", groupid)
					: standIn.find("squares", "squareId", squareid.isEmpty() ? groupid : squareid);
			if (room == null) return;
			to.addAll(members(room));
			to.remove(from.uid);
			if (!squareid.isEmpty()) {
				Map<String, Object> kept = StandInServer.asMap(StandInServer.Json.parse(new String(p.get("msg"), Charset.forName("GBK"))));
				kept.put("squareId", squareid);
				kept.put("date", System.currentTimeMillis());
				standIn.list("squareMessages").add(kept);
			}
		}
		// The message center hands one-to-one chat messages on in batches, a list of lists of messages.
		if (xns.equals("XNS_CHAT_MSG") && cmd.equals("SEND_MSG") && p.get("msg") != null && p.get("msg").length > 0
				&& p.get("msg")[0] != '[') {
			byte[] msg = p.get("msg"), batch = new byte[msg.length + 4];
			System.arraycopy(msg, 0, batch, 2, msg.length);
			batch[0] = batch[1] = '[';
			batch[batch.length - 2] = batch[batch.length - 1] = ']';
			p.put("msg", batch);
		}
		for (Object uid : to) {
			Map<String, byte[]> copy = new LinkedHashMap<>(p);
			put(copy, "touid", (String) uid);
			// A self-built group's message reaches its members as a push.
			if (xns.equals("XNS_GROUP_MSG") && cmd.equals("SEND_MSG")) put(copy, "cmd", "PUSH_MSG");
			deliver(from.channel, copy);
		}
		// A SEND_MSG that names no receiver is a receiver's acknowledgement.
		if (cmd.equals("SEND_MSG") && !(touid + squareid + groupid).isEmpty()) {
			Map<String, byte[]> answer = new LinkedHashMap<>();
			put(answer, "xns", xns);
			put(answer, "cmd", "SEND_MSG_RSP");
			put(answer, "msgid", text(p, "msgid"));
			if (!squareid.isEmpty()) put(answer, "squareid", squareid);
			if (!groupid.isEmpty()) put(answer, "groupid", groupid);
			put(answer, "ret", "1");
			put(answer, "sendtime", sendtime);
			from.send(answer);
		}
	}

	/**
	 * An application to join the org goes to each administrator named in its touid (a comma list) as
	 * RESPOSE_JOINORG_PUSH; an administrator's answer goes to the applicant as JOINORG_NOTIFY. Either
	 * sender is answered with its own command and ret 1.
	 */
	private void joinOrg(Connection from, Map<String, byte[]> p, String cmd) {
		for (String to : text(p, "touid").split(",")) {
			Map<String, byte[]> out = new LinkedHashMap<>(p);
			put(out, "cmd", cmd.equals("JOINORG") ? "RESPOSE_JOINORG_PUSH" : "JOINORG_NOTIFY");
			put(out, "touid", to);
			put(out, "reback", "1");
			deliver(from.channel, out);
		}
		Map<String, byte[]> answer = new LinkedHashMap<>();
		put(answer, "xns", "CCP_DEPT_MSG");
		put(answer, "cmd", cmd);
		put(answer, "msgid", text(p, "msgid"));
		put(answer, "ret", "1");
		put(answer, "sendtime", text(p, "sendtime"));
		from.send(answer);
	}

	/** A push of the message center (SYS PUSH, its messages a JSON list) to the app's users, or to one of them. */
	void push(String appId, String toUid, String messages) {
		Map<String, byte[]> p = new LinkedHashMap<>();
		put(p, "xns", "SYS");
		put(p, "cmd", "PUSH");
		put(p, "messages", messages);
		for (Connection c : connections)
			if (appId.equals(c.appId) && "center".equals(c.channel) && (toUid == null || toUid.equals(c.uid))) c.send(p);
	}

	/**
	 * Tells each member of a self-built group but its owner, on the contact component's channel, that the
	 * owner dissolved it (XNS_GROUP_MSG USER_DELETE_GROUP_NOTIFY, its msg the group notice).
	 */
	synchronized void groupDissolved(String ownerId, Map<String, Object> square) {
		Map<String, Object> notice = new LinkedHashMap<>();
		notice.put("id", square.get("squareId"));
		notice.put("name", square.get("squareName"));
		notice.put("content", "群主已解散该群");
		for (Object uid : members(square)) {
			if (uid.equals(ownerId)) continue;
			Map<String, byte[]> p = new LinkedHashMap<>();
			put(p, "xns", "XNS_GROUP_MSG");
			put(p, "cmd", "USER_DELETE_GROUP_NOTIFY");
			put(p, "fromuid", ownerId);
			put(p, "touid", (String) uid);
			put(p, "groupid", (String) square.get("squareId"));
			put(p, "msgid", UUID.randomUUID().toString());
			put(p, "ret", "1");
			put(p, "sendtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date()));
			p.put("msg", StandInServer.Json.write(notice).getBytes(Charset.forName("GBK")));
			deliver("center", p);
		}
	}

	/** To the user's connections on the channel, or kept until the user logs in there. */
	private void deliver(String channel, Map<String, byte[]> p) {
		boolean delivered = false;
		for (Connection c : connections) {
			if (text(p, "touid").equals(c.uid) && channel.equals(c.channel)) {
				c.send(p);
				delivered = true;
			}
		}
		if (!delivered) {
			Map<String, byte[]> kept = new LinkedHashMap<>(p);
			put(kept, "channel", channel);
			waiting.add(kept);
		}
	}

	@SuppressWarnings("unchecked")
	private static List<Object> members(Map<String, Object> room) {
		return (List<Object>) room.get("members");
	}

	private static String gbk(Map<String, byte[]> p, String key) {
		byte[] v = p.get(key);
		return v == null ? "" : new String(v, Charset.forName("GBK"));
	}

	/**
	 * The chat platform's groups (kept under "groups"): each request is answered to its sender
	 * (cmd_RSP, ret 1 or 0) and told to the members (cmd_NOTIFY); a member's acknowledgement of a
	 * notice needs no answer.
	 */
	private void group(Connection from, Map<String, byte[]> p, String cmd, String sendtime) {
		if (cmd.endsWith("_NOTIFY")) return;
		Map<String, Object> g = standIn.find("groups", "groupid", text(p, "groupid"));
		Map<String, byte[]> answer = new LinkedHashMap<>();
		put(answer, "xns", "CCP_GROUP_MSG");
		put(answer, "cmd", cmd + "_RSP");
		put(answer, "sendtime", sendtime);
		Map<String, byte[]> note = new LinkedHashMap<>(p);
		put(note, "cmd", cmd + "_NOTIFY");
		put(note, "msgid", UUID.randomUUID().toString());
		List<Object> told = new ArrayList<>();
		if (cmd.equals("CREATE_GROUP")) {
			g = new LinkedHashMap<>();
			g.put("groupid", UUID.randomUUID().toString());
			g.put("grpname", gbk(p, "grpname"));
			g.put("managerid", from.uid);
			List<Object> users = new ArrayList<>((List<?>) StandInServer.Json.parse(text(p, "grpusers")));
			if (!users.contains(from.uid)) users.add(0, from.uid);
			g.put("members", users);
			g.put("createtime", sendtime);
			standIn.list("groups").add(g);
			put(note, "groupid", (String) g.get("groupid"));
		} else if (g == null) {
			put(answer, "ret", "0");
			from.send(answer);
			return;
		}
		List<Object> members = members(g);
		if (cmd.equals("FETCH_GROUP_INFO")) {
			put(answer, "managerid", (String) g.get("managerid"));
			put(answer, "grpusers", StandInServer.Json.write(members));
			put(answer, "createtime", (String) g.get("createtime"));
			answer.put("grpname", ((String) g.get("grpname")).getBytes(Charset.forName("GBK")));
		} else if (cmd.equals("INVITE_JOIN_GROUP")) {
			for (Object u : (List<?>) StandInServer.Json.parse(text(p, "usersinvited")))
				if (!members.contains(u)) members.add(u);
		} else if (cmd.equals("DELETE_GRPUSER")) {
			told.addAll(members);
			members.removeAll((List<?>) StandInServer.Json.parse(text(p, "delusers")));
		} else if (cmd.equals("USER_QUIT_GROUP")) {
			members.remove(from.uid);
			put(note, "quituser", from.uid);
			if (from.uid.equals(g.get("managerid")) && !members.isEmpty()) {
				g.put("managerid", members.get(0));
				put(note, "newmgr", (String) members.get(0));
			}
		} else if (cmd.equals("CCP_MODIFY_GROUP")) {
			g.put("grpname", gbk(p, "groupname"));
		} else if (cmd.equals("SET_PEOPLE_NUM")) {
			g.put("maxpeople", text(p, "maxpeople"));
			note.put("maxnum", p.get("maxpeople"));
		} else if (!cmd.equals("CREATE_GROUP")) {
			return;
		}
		put(answer, "groupid", (String) g.get("groupid"));
		put(answer, "ret", "1");
		from.send(answer);
		if (cmd.equals("FETCH_GROUP_INFO")) return;
		if (told.isEmpty()) told.addAll(members);
		told.remove(from.uid);
		for (Object uid : told) {
			Map<String, byte[]> copy = new LinkedHashMap<>(note);
			put(copy, "touid", (String) uid);
			deliver(from.channel, copy);
		}
	}

	private final class Connection extends Thread {
		private final Socket socket;
		volatile String uid;
		volatile String device = "";
		volatile String channel = "";
		volatile String appId = "";

		Connection(Socket socket) {
			this.socket = socket;
			setDaemon(true);
		}

		synchronized void send(Map<String, byte[]> p) {
			StringBuilder line = new StringBuilder();
			for (Map.Entry<String, byte[]> e : p.entrySet()) {
				if (line.length() > 0) line.append(' ');
				line.append(e.getKey()).append('=').append(Base64.getEncoder().encodeToString(e.getValue()));
			}
			try {
				OutputStream out = socket.getOutputStream();
				out.write(line.append('\n').toString().getBytes(StandardCharsets.US_ASCII));
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			connections.remove(this);
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}

		@Override
		public void run() {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII))) {
				String line;
				while ((line = in.readLine()) != null) {
					Map<String, byte[]> p = new LinkedHashMap<>();
					for (String field : line.split(" ")) {
						int eq = field.indexOf('=');
						if (eq > 0) p.put(field.substring(0, eq), Base64.getDecoder().decode(field.substring(eq + 1)));
					}
					received(this, p);
				}
			} catch (IOException | IllegalArgumentException e) {
				// the connection has ended
			}
			close();
		}
	}
}
