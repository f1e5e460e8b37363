/*
 * Stand-in for the app's backend servers (WCF-style JSON services, file server, ad service;
 * billing answers unpaid). It is NOT the real servers: a small JDK-only program that computes
 * each answer from the request and the data in stubs/server/data.json, and serves stubs/server/files.
 * Each part of the app has its endpoints in a file of its own beside this one (XxxEndpoints.register).
 * Run (from the repo root): javac -d target/standin stubs/server/standin/*.java && java -cp target/standin standin.StandInServer [port]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInServer {
	public static final int DEFAULT_PORT = 18765;

	/** A service method: takes the request, returns the answer's Data, or throws to answer IsSuccess false. */
	interface Endpoint {
		Object call(Request req) throws Exception;
	}

	/** An endpoint's whole answer, sent as it is instead of in the envelope's Data. */
	static final class WholeAnswer extends LinkedHashMap<String, Object> {
	}

	/** A parsed JSON request body (a single wrapper object such as {"dto":{..}} is unwrapped) and its Host header. */
	static final class Request {
		final Map<String, Object> body;
		final String host;
		/** The user that the request's ApplicationContext header names (its LoginUserID), or null. */
		String user;
		/** The request's cookies (a captcha's session). */
		final Map<String, String> cookies = new LinkedHashMap<>();

		Request(Map<String, Object> body, String host) {
			this.body = body;
			this.host = host;
		}

		/** The field with this name, ignoring case (AppId / appId). */
		Object get(String name) {
			for (Map.Entry<String, Object> e : body.entrySet())
				if (e.getKey().equalsIgnoreCase(name)) return e.getValue();
			return null;
		}

		String str(String name) {
			Object v = get(name);
			return v == null ? null : String.valueOf(v);
		}
	}

	/** A successful answer whose Message the service fills as well as its Data. */
	static final class Answer {
		final String message;
		final Object data;

		Answer(String message, Object data) {
			this.message = message;
			this.data = data;
		}
	}

	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final Map<String, Endpoint> routes = new LinkedHashMap<>();
	private final Map<String, com.sun.net.httpserver.HttpHandler> rawRoutes = new LinkedHashMap<>();
	/** The files uploaded, by name; FileManage/UploadFile (StoryPayEndpoints) stores into it too. */
	final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
	final Path filesDir = Paths.get(System.getProperty("standin.files", "stubs/server/files"));
	final Map<String, Object> data;
	volatile boolean chargeAccepted;
	private final MessageSocket messages;

	private StandInServer(int port) throws IOException {
		Path dataFile = Paths.get(System.getProperty("standin.data", "stubs/server/data.json"));
		data = asMap(Json.parse(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)));
		// Each part may keep its own starting data beside data.json, as data-<part>.json: its keys are added
		// (a list that two parts name holds the entries of both).
		try (java.util.stream.Stream<Path> parts = Files.list(dataFile.toAbsolutePath().getParent())) {
			for (Path p : (Iterable<Path>) parts.sorted()::iterator)
				if (p.getFileName().toString().matches("data-.+\\.json"))
					for (Map.Entry<String, Object> e : asMap(Json.parse(new String(Files.readAllBytes(p), StandardCharsets.UTF_8))).entrySet())
						if (data.get(e.getKey()) instanceof List && e.getValue() instanceof List) list(e.getKey()).addAll((List<?>) e.getValue());
						else data.put(e.getKey(), e.getValue());
		}
		// Routing table: key is the service's short name + method, the path's last two segments.
		route("AppManagerBP.svc/GetAppPackFaceStartImg", this::appPackFaceStartImg);
		ShellEndpoints.register(this);
		AccountEndpoints.register(this);
		CcpToolEndpoints.register(this);
		NoticeEndpoints.register(this);
		ChatEndpoints.register(this);
		StoryEndpoints.register(this);
		StoryPayEndpoints.register(this);
		CategoryEndpoints.register(this);
		MyStoryEndpoints.register(this);
		AudioEndpoints.register(this);
		VideoEndpoints.register(this);
		NewsEndpoints.register(this);
		PublishEndpoints.register(this);
		WalletEndpoints.register(this);

		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(pool);
		http.start();
		messages = new MessageSocket(MessageSocket.PORT, this);
	}

	/** Answers POSTs to .../{service}.svc/{method}; key is "Service.svc/Method" (the service's short name). */
	void route(String key, Endpoint endpoint) {
		routes.put(key, endpoint);
	}

	/** Answers .../{Service}/{Method} itself: for bodies or answers that are not the JSON envelope (file pieces, bare lists). */
	void rawRoute(String key, com.sun.net.httpserver.HttpHandler handler) {
		rawRoutes.put(key, handler);
	}

	public static StandInServer start(int port) throws IOException {
		return new StandInServer(port);
	}

	public void stop() {
		messages.stop();
		http.stop(0);
		pool.shutdownNow();
	}

	/** Billing stand-in: charges are refused unless a test's own call accepts them. */
	public void setChargeAccepted(boolean accepted) {
		chargeAccepted = accepted;
	}

	/** Whether the user is logged in on the message socket. */
	public boolean isOnline(String userId) {
		return messages.isOnline(userId);
	}

	/** Pushes messages (Id, AppId, Content) to the app's users on the message center, or to one user. */
	void push(String appId, String toUid, List<Object> messages) {
		this.messages.push(appId, toUid, Json.write(messages));
	}

	/** Tells the other members of a self-built group that its owner dissolved it. */
	void groupDissolved(String ownerId, Map<String, Object> square) {
		messages.groupDissolved(ownerId, square);
	}

	/** What the server holds under the key (as a phone or a mailbox would show it to a person). */
	public synchronized Object data(String key) {
		return data.get(key);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		start(port);
		System.out.println("StandInServer listening on http://127.0.0.1:" + port + "/ and message socket " + MessageSocket.PORT);
	}

	// ---- endpoints ----

	private Object appPackFaceStartImg(Request req) {
		Map<String, Object> app = find("apps", "appId", req.str("appId"));
		if (app == null) throw new IllegalArgumentException("app not found");
		Map<String, Object> d = new LinkedHashMap<>();
		d.put("AppId", app.get("appId"));
		d.put("AppIcon", fileUrl(req, (String) app.get("icon")));
		d.put("StartImg", fileUrl(req, (String) app.get("startImg")));
		return d;
	}

	// ---- data helpers ----

	@SuppressWarnings("unchecked")
	static Map<String, Object> asMap(Object o) {
		return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
	}

	@SuppressWarnings("unchecked")
	List<Object> list(String key) {
		Object o = data.get(key);
		if (!(o instanceof List)) data.put(key, o = new ArrayList<>());
		return (List<Object>) o;
	}

	/** The first entry of data list {@code key} whose {@code field} equals {@code value}, or null. */
	Map<String, Object> find(String key, String field, Object value) {
		for (Object o : list(key))
			if (value != null && value.equals(asMap(o).get(field))) return asMap(o);
		return null;
	}

	static String fileUrl(Request req, String name) {
		return "http://" + req.host + "/Files/" + name;
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/Files/")) files(ex, path.substring(7));
			else service(ex, path);
		} catch (Exception e) {
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private void service(HttpExchange ex, String path) throws IOException {
		String[] seg = path.split("/");
		String svc = seg.length >= 2 ? seg[seg.length - 2] : "";
		if (svc.endsWith(".svc")) svc = svc.substring(svc.lastIndexOf('.', svc.length() - 5) + 1);
		String key = svc + "/" + (seg.length > 0 ? seg[seg.length - 1] : "");
		if (rawRoutes.containsKey(key)) {
			rawRoutes.get(key).handle(ex);
			return;
		}
		Endpoint ep = routes.get(key);
		if (ep == null) {
			sendJson(ex, 404, envelope(false, "no such endpoint: " + path, null));
			return;
		}
		String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, Object> body = asMap(text.isBlank() ? null : Json.parse(text));
		if (body.size() == 1 && body.values().iterator().next() instanceof Map)
			body = asMap(body.values().iterator().next());
		Map<String, Object> answer;
		try {
			Request req = new Request(body, host(ex));
			String context = ex.getRequestHeaders().getFirst("ApplicationContext");
			if (context != null) req.user = (String) asMap(Json.parse(java.net.URLDecoder.decode(context, StandardCharsets.UTF_8))).get("LoginUserID");
			for (String cookies : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
				for (String cookie : cookies.split(";"))
					if (cookie.contains("=")) req.cookies.put(cookie.split("=", 2)[0].trim(), cookie.split("=", 2)[1].trim());
			Object out;
			synchronized (this) { // the handler threads share the data: one request at a time
				out = ep.call(req);
			}
			answer = out instanceof WholeAnswer ? (WholeAnswer) out
					: out instanceof Answer ? envelope(true, ((Answer) out).message, ((Answer) out).data)
					: envelope(true, "", out);
		} catch (Exception e) {
			answer = envelope(false, e.getMessage() != null ? e.getMessage() : e.toString(), null);
		}
		sendJson(ex, 200, answer);
	}

	private void files(HttpExchange ex, String name) throws IOException {
		if (name.equals("Upload") && "POST".equals(ex.getRequestMethod())) {
			String q = ex.getRequestURI().getQuery();
			name = q != null && q.startsWith("name=") ? q.substring(5) : "";
			if (!safe(name)) { send(ex, 400, "text/plain", "bad name".getBytes()); return; }
			uploads.put(name, ex.getRequestBody().readAllBytes());
			sendJson(ex, 200, envelope(true, "", "http://" + host(ex) + "/Files/" + name));
			return;
		}
		byte[] bytes = !safe(name) ? null : uploads.get(name);
		if (bytes == null && safe(name) && Files.isRegularFile(filesDir.resolve(name)))
			bytes = Files.readAllBytes(filesDir.resolve(name));
		if (bytes == null) send(ex, 404, "text/plain", "not found".getBytes());
		else send(ex, 200, contentType(name), bytes);
	}

	/** The answer every service gives: {"IsSuccess":..,"Message":..,"Code":0|1,"Data":..}. */
	static Map<String, Object> envelope(boolean ok, String message, Object data) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("IsSuccess", ok);
		m.put("Message", message);
		m.put("Code", ok ? 0 : 1);
		m.put("Data", data);
		return m;
	}

	private static boolean safe(String name) {
		return !name.isEmpty() && !name.contains("/") && !name.contains("\\") && !name.contains("..");
	}

	private static String contentType(String name) {
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		switch (ext) {
			case "png": return "image/png";
			case "jpg": case "jpeg": return "image/jpeg";
			case "gif": return "image/gif";
			case "mp3": return "audio/mpeg";
			case "mp4": return "video/mp4";
			case "json": return "application/json; charset=utf-8";
			case "txt": return "text/plain; charset=utf-8";
			case "htm": case "html": return "text/html; charset=utf-8";
			default: return "application/octet-stream";
		}
	}

	private static String host(HttpExchange ex) {
		String h = ex.getRequestHeaders().getFirst("Host");
		return h != null ? h : "127.0.0.1:" + ex.getLocalAddress().getPort();
	}

	private static void sendJson(HttpExchange ex, int status, Object answer) throws IOException {
		send(ex, status, "application/json; charset=utf-8", Json.write(answer).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** Minimal JSON: objects become LinkedHashMap, arrays ArrayList, numbers Long or Double. */
	static final class Json {
		private final String s;
		private int i;

		private Json(String s) {
			this.s = s;
		}

		static Object parse(String text) {
			Json j = new Json(text);
			Object v = j.value();
			j.ws();
			if (j.i != text.length()) throw j.error();
			return v;
		}

		private RuntimeException error() {
			return new IllegalArgumentException("bad JSON at " + i);
		}

		private void ws() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
		}

		private boolean eat(char c) {
			ws();
			if (i < s.length() && s.charAt(i) == c) { i++; return true; }
			return false;
		}

		private void expect(char c) {
			if (!eat(c)) throw error();
		}

		private Object value() {
			ws();
			if (i >= s.length()) throw error();
			char c = s.charAt(i);
			if (c == '{') {
				i++;
				Map<String, Object> m = new LinkedHashMap<>();
				if (eat('}')) return m;
				do {
					ws();
					String k = string();
					expect(':');
					m.put(k, value());
				} while (eat(','));
				expect('}');
				return m;
			}
			if (c == '[') {
				i++;
				List<Object> l = new ArrayList<>();
				if (eat(']')) return l;
				do l.add(value()); while (eat(','));
				expect(']');
				return l;
			}
			if (c == '"') return string();
			for (String w : new String[] {"true", "false", "null"})
				if (s.startsWith(w, i)) { i += w.length(); return w.equals("null") ? null : Boolean.valueOf(w); }
			int start = i;
			while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
			String n = s.substring(start, i);
			if (n.isEmpty()) throw error();
			return n.matches("-?\\d+") && n.length() < 19 ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
		}

		private String string() {
			if (i >= s.length() || s.charAt(i) != '"') throw error();
			StringBuilder b = new StringBuilder();
			for (i++; i < s.length(); i++) {
				char c = s.charAt(i);
				if (c == '"') { i++; return b.toString(); }
				if (c != '\\') { b.append(c); continue; }
				char e = s.charAt(++i);
				int k = "bfnrt".indexOf(e);
				if (k >= 0) b.append("\b\f\n\r\t".charAt(k));
				else if (e != 'u') b.append(e);
				else { b.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; }
			}
			throw error();
		}

		static String write(Object o) {
			StringBuilder b = new StringBuilder();
			write(o, b);
			return b.toString();
		}

		private static void write(Object o, StringBuilder b) {
			if (o instanceof Map || o instanceof List) {
				boolean map = o instanceof Map;
				b.append(map ? '{' : '[');
				String sep = "";
				for (Object v : map ? ((Map<?, ?>) o).entrySet() : (List<?>) o) {
					b.append(sep);
					sep = ",";
					if (map) {
						quote(String.valueOf(((Map.Entry<?, ?>) v).getKey()), b);
						b.append(':');
						v = ((Map.Entry<?, ?>) v).getValue();
					}
					write(v, b);
				}
				b.append(map ? '}' : ']');
			} else if (o == null || o instanceof Boolean || o instanceof Number) {
				b.append(o);
			} else {
				quote(o.toString(), b);
			}
		}

		private static void quote(String v, StringBuilder b) {
			b.append('"');
			for (char c : v.toCharArray()) {
				if (c == '"' || c == '\\') b.append('\\').append(c);
				else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
				else b.append(c);
			}
			b.append('"');
		}
	}
}
