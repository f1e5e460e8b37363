package testsupport;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

/** A second user on the stand-in server's message socket, in its line format ("name=base64 ..."). */
public final class SocketPeer implements AutoCloseable {
	/**
	 * These fields are encoded in GBK on send. read decodes only msg as GBK, so grpname or
	 * groupname arriving in a packet are decoded as UTF-8.
	 */
	private static final java.util.List<String> GBK_FIELDS = java.util.Arrays.asList("msg", "grpname", "groupname");
	private final Socket socket;
	private final BufferedReader in;

	/** Logs the user in on the channel ("ccp" for the chat platform, "center" for the contact component). */
	public SocketPeer(String uid, String channel) throws Exception {
		socket = new Socket("127.0.0.1", 3888);
		// A ten-second read timeout makes readLine throw SocketTimeoutException instead of
		// blocking the test forever when no packet comes.
		socket.setSoTimeout(10000);
		in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
		send("xns", "SYS", "cmd", "LOGIN", "uid", uid, "appid", "8a5b3c2d-0000-4000-8000-000000000001", "device", "peer",
				"channel", channel);
	}

	/** Sends a packet of name/value pairs; the text fields (msg, grpname, groupname) go in GBK, as the app's sockets send them. */
	public void send(String... fields) throws Exception {
		StringBuilder line = new StringBuilder();
		// Fields alternate name and value, so an odd count throws ArrayIndexOutOfBoundsException
		// on the last name. For example, send("cmd", "X") writes cmd=WA== followed by a newline.
		for (int i = 0; i < fields.length; i += 2) {
			Charset charset = GBK_FIELDS.contains(fields[i]) ? Charset.forName("GBK") : StandardCharsets.UTF_8;
			line.append(i > 0 ? " " : "").append(fields[i]).append('=')
					.append(Base64.getEncoder().encodeToString(fields[i + 1].getBytes(charset)));
		}
		OutputStream out = socket.getOutputStream();
		// Base64 output, '=' and spaces are all ASCII, so US-ASCII encodes the whole line; a
		// single newline ends the packet.
		out.write(line.append('\n').toString().getBytes(StandardCharsets.US_ASCII));
		out.flush();
	}

	/** The next packet that reaches this user, its "msg" decoded from GBK. */
	public Map<String, String> read() throws Exception {
		Map<String, String> p = new LinkedHashMap<>();
		for (String field : in.readLine().split(" ")) {
			int eq = field.indexOf('=');
			byte[] value = Base64.getDecoder().decode(field.substring(eq + 1));
			String name = field.substring(0, eq);
			// A name that repeats replaces the earlier value but keeps its first position in the
			// LinkedHashMap.
			p.put(name, new String(value, name.equals("msg") ? Charset.forName("GBK") : StandardCharsets.UTF_8));
		}
		return p;
	}

	/** The next packet, once the app's looper has run until it came (for packets the app sends on its main thread). */
	public Map<String, String> next() throws Exception {
		// in.ready turns true once characters are buffered or available, so this idles the app's
		// looper until its main-thread code has sent something.
		AppFlow.idleUntil(() -> {
			try {
				return in.ready();
			} catch (java.io.IOException e) {
				throw new AssertionError(e);
			}
		});
		return read();
	}

	/** The next packet of that command (others before it are skipped). */
	public Map<String, String> read(String cmd) throws Exception {
		Map<String, String> p = read();
		// Skipped packets are lost. If the command never comes, the socket timeout ends the wait
		// with an exception.
		while (!cmd.equals(p.get("cmd"))) {
			p = read();
		}
		return p;
	}

	@Override
	public void close() throws Exception {
		socket.close();
	}
}
