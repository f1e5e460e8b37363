package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Stand-in server endpoints of the chat platform's notices (NoticeSV, and its SNS twin for the
 * notices outside the org, kept apart): what is published is listed to the users in its range,
 * newest first; comments and praises are kept on their notice; a deleted notice is listed once more
 * as invalid to those who ask for what changed. The app reads the lists bare and the answers of
 * publish, comment and praise as {IsSuccess, code (1: the notice is gone), date, message}.
 */
final class NoticeEndpoints {
	private NoticeEndpoints() {
	}

	/** Handles one method: the notices of the request's side (org or SNS) and its body. */
	private interface Method {
		Object call(List<Object> notices, Map<String, Object> body);
	}

	private static long lastTime;

	static void register(StandInServer server) {
		route(server, "GetNotice", (notices, p) -> {
			// noticePager 1: the newest page; 0: the page before time.
			boolean newest = num(p, "noticePager") == 1;
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> n : visible(notices, p, null))
				if (out.size() < count(p) && (newest || time(n) < num(p, "time"))) out.add(n);
			return out;
		});
		route(server, "GetNoticeNew", (notices, p) -> changedAfter(notices, p, null));
		route(server, "GetNoticeNewByUser", (notices, p) -> changedAfter(notices, p, str(p, "authorId")));
		route(server, "GetNoticeByUser", (notices, p) -> {
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> n : visible(notices, p, str(p, "authorId")))
				if (out.size() < count(p) && time(n) < num(p, "time")) out.add(n);
			return out;
		});
		route(server, "GetNoticeNewById", (notices, p) -> notice(notices, str(p, "noticeId")));
		route(server, "PublishNotice", (notices, p) -> {
			Map<String, Object> n = new LinkedHashMap<>();
			for (String key : Arrays.asList("id", "usrId", "noticeContent", "photoUrl", "smphoto_url", "cusWebUrlDto",
					"IsPublic", "authuids"))
				n.put(key, p.get(key));
			long now = now();
			n.put("noticeTime", iso(now));
			n.put("time", now);
			n.put("invalid", false);
			n.put("noticeComment", new ArrayList<>());
			n.put("noticeSupport", new ArrayList<>());
			notices.remove(notice(notices, str(n, "id")));
			notices.add(0, n);
			return answer(0, now);
		});
		route(server, "DelNotice", (notices, p) -> {
			Map<String, Object> n = notice(notices, str(p, "noticeid"));
			if (n != null && str(n, "usrId").equals(str(p, "usrid"))) {
				n.put("invalid", true);
				n.put("changed", now());
			}
			return answer(n == null ? 1 : 0, 0);
		});
		route(server, "AddComment", (notices, p) -> {
			Map<String, Object> n = live(notice(notices, str(p, "noticeId")));
			if (n == null) return answer(1, 0);
			List<Object> comments = list(n, "noticeComment");
			Map<String, Object> c = find(comments, "id", str(p, "id"));
			if (c == null) {
				c = new LinkedHashMap<>();
				for (String key : Arrays.asList("id", "noticeId", "cometUsrId", "cometContent", "replyuid"))
					c.put(key, p.get(key));
				c.put("cometTime", iso(now()));
				c.put("sendState", true);
				comments.add(c);
			}
			return answer(0, time(c.get("cometTime")));
		});
		route(server, "DelComment", (notices, p) -> {
			Map<String, Object> n = notice(notices, str(p, "noticeid"));
			Map<String, Object> c = n == null ? null : find(list(n, "noticeComment"), "id", str(p, "cometid"));
			if (c != null && str(c, "cometUsrId").equals(str(p, "usrid"))) list(n, "noticeComment").remove(c);
			return answer(c == null ? 1 : 0, 0);
		});
		// A user's praise of a notice, or, when they had praised it, its withdrawal (date 0).
		route(server, "AddSupport", (notices, p) -> {
			Map<String, Object> n = live(notice(notices, str(p, "NoticeId")));
			if (n == null) return answer(1, 0);
			List<Object> praises = list(n, "noticeSupport");
			Map<String, Object> praise = find(praises, "support_UId", str(p, "Support_UId"));
			if (praise != null) {
				praises.remove(praise);
				return answer(0, 0);
			}
			praise = new LinkedHashMap<>();
			long now = now();
			praise.put("noticeId", n.get("id"));
			praise.put("support_UId", p.get("Support_UId"));
			praise.put("issupport", 0);
			praise.put("supportTime", now);
			praises.add(praise);
			return answer(0, now);
		});
	}

	/** Answers Pelmedor.AMP.CBC.SV.NoticeSV.svc/{name} from "notices", the SNS one from "snsNotices". */
	private static void route(StandInServer server, String name, Method method) {
		server.rawRoute("NoticeSV.svc/" + name, ex -> {
			Map<String, Object> body = StandInServer.asMap(
					StandInServer.Json.parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			if (body.size() == 1 && body.values().iterator().next() instanceof Map)
				body = StandInServer.asMap(body.values().iterator().next());
			Object out;
			synchronized (server) {
				out = method.call(server.list(ex.getRequestURI().getPath().contains(".SNS.") ? "snsNotices" : "notices"), body);
			}
			send(ex, StandInServer.Json.write(out));
		});
	}

	/** The author's (or anyone's, when null) notices that the user may see, newest first. */
	private static List<Map<String, Object>> visible(List<Object> notices, Map<String, Object> p, String author) {
		String user = str(p, "userId");
		List<Map<String, Object>> out = new ArrayList<>();
		for (Object o : notices) {
			Map<String, Object> n = StandInServer.asMap(o);
			boolean seen = Boolean.TRUE.equals(n.get("IsPublic")) || str(n, "usrId").equals(user)
					|| Arrays.asList(str(n, "authuids").split(",")).contains(user);
			if (seen && !Boolean.TRUE.equals(n.get("invalid")) && (author == null || author.equals(str(n, "usrId"))))
				out.add(n);
		}
		return out;
	}

	/** The notices published after time, and those deleted after it (as invalid ones). */
	private static List<Object> changedAfter(List<Object> notices, Map<String, Object> p, String author) {
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> n : visible(notices, p, author))
			if (time(n) > num(p, "time")) out.add(n);
		for (Object o : notices) {
			Map<String, Object> n = StandInServer.asMap(o);
			if (Boolean.TRUE.equals(n.get("invalid")) && num(n, "changed") > num(p, "time")
					&& (author == null || author.equals(str(n, "usrId"))))
				out.add(n);
		}
		return out;
	}

	private static Map<String, Object> notice(List<Object> notices, String id) {
		return find(notices, "id", id);
	}

	/** The notice, or null when there is none or it was deleted. */
	private static Map<String, Object> live(Map<String, Object> n) {
		return n == null || Boolean.TRUE.equals(n.get("invalid")) ? null : n;
	}

	private static Map<String, Object> find(List<Object> list, String field, String value) {
		for (Object o : list)
			if (value != null && value.equals(StandInServer.asMap(o).get(field))) return StandInServer.asMap(o);
		return null;
	}

	@SuppressWarnings("unchecked")
	private static List<Object> list(Map<String, Object> n, String key) {
		return (List<Object>) n.get(key);
	}

	private static Map<String, Object> answer(int code, long date) {
		Map<String, Object> a = new LinkedHashMap<>();
		a.put("IsSuccess", true);
		a.put("code", code);
		a.put("date", date);
		a.put("message", code == 0 ? "" : "the notice was deleted");
		return a;
	}

	/** The server's clock, one millisecond on at least at each call, so that times order. */
	private static synchronized long now() {
		lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
		return lastTime;
	}

	private static String iso(long time) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date(time));
	}

	/** A notice's time (its "time", or its ISO "noticeTime"), or a comment's ISO time. */
	private static long time(Object o) {
		if (o instanceof Map) {
			Map<String, Object> n = StandInServer.asMap(o);
			return n.get("time") != null ? num(n, "time") : time(n.get("noticeTime"));
		}
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			return format.parse(String.valueOf(o)).getTime();
		} catch (java.text.ParseException e) {
			return 0;
		}
	}

	private static int count(Map<String, Object> p) {
		return p.get("count") == null ? 10 : (int) num(p, "count");
	}

	private static long num(Map<String, Object> m, String key) {
		Object v = m.get(key);
		return v instanceof Number ? ((Number) v).longValue() : 0;
	}

	private static String str(Map<String, Object> m, String key) {
		Object v = m.get(key);
		return v == null ? "" : String.valueOf(v);
	}

	private static void send(HttpExchange ex, String json) throws IOException {
		byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
