package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the message center's socket (port 3888): each line is a packet of named fields
 * ("name=base64 ..."). A connection logs in first (xns SYS, cmd LOGIN: uid, appid, device and
 * channel); a second login of the same user and channel from another device ends the first one with
 * SYS REPEAT_LOGIN. A packet with a "touid" is relayed to that user's connections on the same
 * channel (kept until the user logs in when there are none); a chat message (cmd SEND_MSG) is
 * answered to its sender with SEND_MSG_RSP.
 */
final class MessageSocket {
	static final int PORT = 3888;

	private final ServerSocket server;
	private final List<Connection> connections = new CopyOnWriteArrayList<>();
	/** Packets kept for users who are offline, with the channel they go to. */
	private final List<Map<String, byte[]>> waiting = new ArrayList<>();

	MessageSocket(int port) throws IOException {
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
			for (Map<String, byte[]> w : new ArrayList<>(waiting)) {
				if (from.uid.equals(text(w, "touid")) && from.channel.equals(text(w, "channel"))) {
					waiting.remove(w);
					w.remove("channel");
					from.send(w);
				}
			}
			return;
		}
		if (from.uid == null) return;
		String sendtime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		put(p, "sendtime", sendtime);
		if (xns.equals("CCP_DEPT_MSG") && (cmd.equals("JOINORG") || cmd.equals("RESPOSE_JOINORG"))) {
			joinOrg(from, p, cmd);
			return;
		}
		String touid = text(p, "touid");
		if (!touid.isEmpty()) {
			boolean delivered = false;
			for (Connection c : connections) {
				if (touid.equals(c.uid) && from.channel.equals(c.channel)) {
					c.send(p);
					delivered = true;
				}
			}
			if (!delivered) {
				Map<String, byte[]> kept = new LinkedHashMap<>(p);
				put(kept, "channel", from.channel);
				waiting.add(kept);
			}
		}
		if (cmd.equals("SEND_MSG")) {
			Map<String, byte[]> answer = new LinkedHashMap<>();
			put(answer, "xns", xns);
			put(answer, "cmd", "SEND_MSG_RSP");
			put(answer, "msgid", text(p, "msgid"));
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
			put(out, "sendtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()));
			boolean delivered = false;
			for (Connection c : connections) {
				if (to.equals(c.uid) && from.channel.equals(c.channel)) {
					c.send(out);
					delivered = true;
				}
			}
			if (!delivered) {
				put(out, "channel", from.channel);
				waiting.add(out);
			}
		}
		Map<String, byte[]> answer = new LinkedHashMap<>();
		put(answer, "xns", "CCP_DEPT_MSG");
		put(answer, "cmd", cmd);
		put(answer, "msgid", text(p, "msgid"));
		put(answer, "ret", "1");
		put(answer, "sendtime", text(p, "sendtime"));
		from.send(answer);
	}

	private final class Connection extends Thread {
		private final Socket socket;
		volatile String uid;
		volatile String device = "";
		volatile String channel = "";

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
