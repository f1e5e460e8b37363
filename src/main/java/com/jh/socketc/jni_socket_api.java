/*
 * Packets and connections live in two static maps whose handles come from one shared counter, so a
 * handle never names both a packet and a connection. A caller fills a packet with CreatePacket and
 * SetCommand, then SendPacket encodes it as one text line and writes it through a Connection. Each
 * Connection is also a thread that reads lines, rebuilds each one as a new packet in the same map
 * and hands its handle to the listener. Close, or the far end closing, takes the connection out of
 * its map before the listener hears of the end.
 */
package com.jh.socketc;

import android.util.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The message socket library, in Java over TCP: packets are sets of named fields kept under a
 * handle; a connection sends them one a line ("name=base64 name=base64 ...") and hands each packet
 * it reads to its listener under a new handle.
 */
public class jni_socket_api {
	/**
	 * Starts at 1, so 0 is never issued and stays free as the failure value of Connect.
	 */
	private static final AtomicLong nextId = new AtomicLong(1);
	private static final Map<Long, Map<String, byte[]>> packets = new ConcurrentHashMap<Long, Map<String, byte[]>>();
	/**
	 * Holds only open connections: Connect adds one, and Close or the reader's end removes it, so
	 * IsConnected is a plain membership test.
	 */
	private static final Map<Long, Connection> connections = new ConcurrentHashMap<Long, Connection>();

	/**
	 * Told of each packet a connection reads (its handle; the receiver destroys it) and of the
	 * connection's end.
	 */
	public interface PacketListener {
		void onPacket(long packId);

		void onClosed(long objId);
	}

	public static long CreatePacket() {
		long id = nextId.getAndIncrement();
		// Insertion-ordered, so fields go out in the order they were first set; setting a key
		// again replaces its bytes but keeps its place.
		packets.put(id, new LinkedHashMap<String, byte[]>());
		return id;
	}

	public static void DestroyPacket(long packId) {
		packets.remove(packId);
	}

	public static void SetCommand(long packId, String key, String value) {
		// A null text is kept as zero bytes, which is sent as "name=" and reads back as an empty
		// field.
		SetCommand_GBK(packId, key, value == null ? new byte[0] : value.getBytes(StandardCharsets.UTF_8));
	}

	public static void SetCommand_GBK(long packId, String key, byte[] value) {
		Map<String, byte[]> packet = packets.get(packId);
		if (packet != null) {
			// An unknown or destroyed handle is ignored. Keys must be non-empty ASCII with no
			// space or '=', because SendPacket writes them raw and the reader splits on spaces and
			// the first '='.
			packet.put(key, value);
		}
	}

	/**
	 * The field as text, or "" when the packet has no such field.
	 */
	public static String GetCommand(long packId, String key) {
		return new String(GetCommand_GBK(packId, key), StandardCharsets.UTF_8);
	}

	/**
	 * The field's bytes as they were set (a GBK body stays GBK), or none.
	 */
	public static byte[] GetCommand_GBK(long packId, String key) {
		Map<String, byte[]> packet = packets.get(packId);
		byte[] value = packet == null ? null : packet.get(key);
		// Returns the stored array itself, so changing it changes the packet. A missing field and
		// a field of zero bytes look the same here.
		return value == null ? new byte[0] : value;
	}

	/**
	 * Sends the packet on the connection and destroys it: 1 when it was written, 0 when not.
	 */
	public static int SendPacket(long objId, long packId) {
		Connection connection = connections.get(objId);
		// Removed before the check, so the packet is destroyed even when the connection is gone
		// and 0 is returned.
		Map<String, byte[]> packet = packets.remove(packId);
		if (connection == null || packet == null) {
			return 0;
		}
		StringBuilder line = new StringBuilder();
		for (Map.Entry<String, byte[]> field : packet.entrySet()) {
			if (line.length() > 0) {
				line.append(' ');
			}
			// NO_WRAP keeps each value free of line breaks, which would end the line early.
			// Example: fields a="hi", then b empty, give "a=aGk= b=\n".
			line.append(field.getKey()).append('=').append(Base64.encodeToString(field.getValue(), Base64.NO_WRAP));
		}
		// A failed write only returns 0; the connection stays registered until its reader notices
		// the end.
		return connection.write(line.append('\n').toString()) ? 1 : 0;
	}

	/**
	 * Opens a connection; its handle, or 0 when the server cannot be reached.
	 */
	public static long Connect(String host, int port, PacketListener listener) {
		try {
			Socket socket = new Socket();
			// Waits at most 5000 ms; a timeout is an IOException and so returns 0.
			socket.connect(new InetSocketAddress(host, port), 5000);
			long id = nextId.getAndIncrement();
			Connection connection = new Connection(id, socket, listener);
			// Registered before the thread starts, so a connection that ends at once is still
			// removed by the thread's own cleanup.
			connections.put(id, connection);
			connection.start();
			return id;
		} catch (IOException e) {
			return 0;
		}
	}

	public static void Close(long objId) {
		// Removing first makes IsConnected false at once. Closing the socket ends the reader's
		// readLine, and its cleanup then still calls onClosed.
		Connection connection = connections.remove(objId);
		if (connection != null) {
			connection.close();
		}
	}

	public static boolean IsConnected(long objId) {
		return connections.containsKey(objId);
	}

	private static final class Connection extends Thread {
		private final long id;
		private final Socket socket;
		private final PacketListener listener;

		Connection(long id, Socket socket, PacketListener listener) {
			super("jni_socket_api-" + id);
			this.id = id;
			this.socket = socket;
			this.listener = listener;
			// Daemon, so an open connection does not keep the VM from exiting.
			setDaemon(true);
		}

		/**
		 * Synchronized so that lines sent from several threads are written whole, one after
		 * another.
		 */
		synchronized boolean write(String line) {
			try {
				OutputStream out = socket.getOutputStream();
				out.write(line.getBytes(StandardCharsets.US_ASCII));
				out.flush();
				return true;
			} catch (IOException e) {
				return false;
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}

		@Override
		public void run() {
			try {
				// Each newline ends one packet.
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
				String line;
				while ((line = in.readLine()) != null) {
					long packId = CreatePacket();
					// An empty line yields one piece with no '=', so the listener still gets a
					// packet, one with no fields.
					for (String field : line.split(" ")) {
						int eq = field.indexOf('=');
						// Skips pieces with no '=' or with an empty name.
						if (eq > 0) {
							SetCommand_GBK(packId, field.substring(0, eq), Base64.decode(field.substring(eq + 1), Base64.NO_WRAP));
						}
					}
					// Runs on this reader thread, so the next line is not read until it returns.
					listener.onPacket(packId);
				}
			} catch (IOException e) {
				// the connection has ended
			}
			// Removed before onClosed, so IsConnected is already false when the listener is told.
			connections.remove(id);
			close();
			listener.onClosed(id);
		}
	}
}
