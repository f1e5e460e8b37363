package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in server endpoints of story pay, category rights, download, upload and list ads.
 * Billing answers unpaid: ChargeStory and ChargeCategory refuse unless a test has called
 * StandInServer.setChargeAccepted(true). The file server keeps uploaded pieces in memory.
 */
final class StoryPayEndpoints {
	private StoryPayEndpoints() {
	}

	static void register(StandInServer server) {
		server.route("UserSV.svc/ChargeStory", req -> charge(server, req, "story", "StoryId"));
		server.route("UserSV.svc/ChargeCategory", req -> charge(server, req, "category", "CategoryId"));
		server.route("StorySV.svc/GetChargedStoryList", req -> charged(server, req, "story", "StoryList", "stories"));
		server.route("CategorySV.svc/GetChargedCategoryList", req -> charged(server, req, "category", "CategoryList", "categories"));
		server.route("CategorySV.svc/GetCategoryListNotForUser", req -> {
			List<Object> ids = new ArrayList<>();
			for (Object o : server.list("restrictedCategories")) {
				Map<String, Object> c = StandInServer.asMap(o);
				Object users = c.get("Users");
				boolean allowed = !Boolean.TRUE.equals(req.get("IsAnonymousUser")) && users instanceof List
						&& ((List<?>) users).contains(req.str("CurUserId"));
				if (!allowed) ids.add(c.get("CategoryId"));
			}
			Map<String, Object> d = new LinkedHashMap<>();
			d.put("CategoryIdListNotForUser", ids);
			return d;
		});
		server.route("StorySV.svc/CreateStory", req -> createStory(server, req));
		server.route("EnterpriseSV.svc/CreateStory", req -> createStory(server, req));
		server.route("StorySV.svc/UpdateStory", req -> {
			Map<String, Object> story = server.find("stories", "Id", req.str("StoryId"));
			if (story == null) throw new IllegalArgumentException("The story does not exist");
			for (Map.Entry<String, Object> e : req.body.entrySet())
				if (!e.getKey().equals("StoryId") && e.getValue() != null) story.put(e.getKey(), e.getValue());
			return null;
		});

		// The list-ad request (LoadADsTask, with a ProductType) reads a bare JSON list; the start page's reads the envelope.
		server.rawRoute("AdComponentSV.svc/GetBiddingAD", ex -> {
			Map<String, Object> body = StandInServer.asMap(StandInServer.Json.parse(text(ex)));
			if (body.size() == 1 && body.values().iterator().next() instanceof Map)
				body = StandInServer.asMap(body.values().iterator().next());
			List<Object> ads = new ArrayList<>();
			Object appId = body.get("AppId");
			long max = body.get("ADNum") instanceof Long && (Long) body.get("ADNum") > 0 ? (Long) body.get("ADNum") : Long.MAX_VALUE;
			for (Object o : server.list("ads")) {
				Map<String, Object> ad = StandInServer.asMap(o);
				boolean product = ad.get("ProductType") == null || ad.get("ProductType").equals(body.get("ProductType"));
				if (appId != null && appId.equals(ad.get("AppId")) && product && ads.size() < max) ads.add(ad);
			}
			send(ex, "application/json; charset=utf-8", StandInServer.Json.write(body.containsKey("ProductType") ? ads
					: StandInServer.envelope(true, "", ads)).getBytes(StandardCharsets.UTF_8));
		});

		// File server: each piece is POSTed with StartPosition, FileSize, UploadFileName and, after the first,
		// the file's path (FilePath or ?fileURL=); the answer is the path as a JSON string.
		Map<String, byte[]> files = server.uploads;
		AtomicInteger count = new AtomicInteger();
		server.rawRoute("FileManage/UploadFile", ex -> {
			String path = decode(ex.getRequestHeaders().getFirst("FilePath"));
			if (path == null) path = decode(query(ex, "fileURL"));
			String name = decode(ex.getRequestHeaders().getFirst("UploadFileName"));
			if (ex.getRequestHeaders().getFirst("StartPosition") == null) {
				// UpLoadService's form: the whole file in one POST, named by ?name=; the answer is the envelope.
				name = decode(query(ex, "name"));
				path = "u" + count.incrementAndGet() + "_" + (name == null ? "file" : name.replaceAll("[^\\w.-]", "_"));
				files.put(path, ex.getRequestBody().readAllBytes());
				send(ex, "application/json; charset=utf-8",
						StandInServer.Json.write(StandInServer.envelope(true, "", path)).getBytes(StandardCharsets.UTF_8));
				return;
			}
			int start = Integer.parseInt(ex.getRequestHeaders().getFirst("StartPosition"));
			int size = Integer.parseInt(ex.getRequestHeaders().getFirst("FileSize"));
			byte[] piece = ex.getRequestBody().readAllBytes();
			if (path == null || !files.containsKey(path))
				path = "u" + count.incrementAndGet() + "_" + (name == null ? "file" : name.replaceAll("[^\\w.-]", "_"));
			byte[] file = files.computeIfAbsent(path, k -> new byte[size]);
			System.arraycopy(piece, 0, file, start, Math.min(piece.length, file.length - start));
			send(ex, "application/json; charset=utf-8", StandInServer.Json.write(path).getBytes(StandardCharsets.UTF_8));
		});
		Path dir = server.filesDir;
		server.rawRoute("FileManage/GetFile", ex -> {
			String name = decode(query(ex, "fileURL"));
			byte[] bytes = name == null ? null : files.get(name);
			if (bytes == null && name != null && name.matches("[\\w.-]+") && Files.isRegularFile(dir.resolve(name)))
				bytes = Files.readAllBytes(dir.resolve(name));
			if (bytes == null) {
				ex.sendResponseHeaders(404, -1);
				ex.close();
			} else {
				send(ex, "application/octet-stream", bytes);
			}
		});
	}

	/** Billing stand-in: refuses unless a test's own call has set the server to accept; an accepted charge is kept. */
	private static Object charge(StandInServer server, StandInServer.Request req, String kind, String idField) {
		if (!server.chargeAccepted) throw new IllegalStateException("Payment not accepted");
		String password = req.str("Password");
		if (password == null || !password.matches("[0-9a-fA-F]{32}")) throw new IllegalArgumentException("Wrong pay password");
		Map<String, Object> c = new LinkedHashMap<>();
		c.put("Kind", kind);
		c.put("Id", req.str(idField));
		c.put("AppId", req.str("AppId"));
		c.put("CostGold", req.get("CostGold"));
		server.list("charges").add(c);
		return null;
	}

	/** The app's bought stories or categories after LastId, Count of them, with what the data says of each. */
	private static Object charged(StandInServer server, StandInServer.Request req, String kind, String listName, String items) {
		List<Object> out = new ArrayList<>();
		boolean after = req.str("LastId") == null;
		long max = req.get("Count") instanceof Long ? (Long) req.get("Count") : 20;
		for (Object o : server.list("charges")) {
			Map<String, Object> c = StandInServer.asMap(o);
			if (!kind.equals(c.get("Kind")) || !String.valueOf(c.get("AppId")).equals(req.str("AppId"))) continue;
			if (after && out.size() < max) {
				Map<String, Object> item = new LinkedHashMap<>();
				Map<String, Object> known = server.find(items, "Id", c.get("Id"));
				if (known != null) item.putAll(known);
				item.put("Id", c.get("Id"));
				item.put("CostGold", c.get("CostGold"));
				out.add(item);
			}
			after |= String.valueOf(c.get("Id")).equals(req.str("LastId"));
		}
		Map<String, Object> d = new LinkedHashMap<>();
		d.put(listName, out);
		return d;
	}

	/** Keeps the uploaded story (StorySV or, with a news part, EnterpriseSV), so that the story lists show it. */
	private static Object createStory(StandInServer server, StandInServer.Request req) {
		if (req.str("Name") == null || req.str("Name").isEmpty()) throw new IllegalArgumentException("The story has no name");
		Map<String, Object> story = new LinkedHashMap<>(req.body);
		story.put("Id", "story-" + (server.list("stories").size() + 1) + "-" + System.nanoTime() % 100000);
		story.put("SubmitTime", "/Date(" + System.currentTimeMillis() + "+0800)/");
		story.putIfAbsent("PublishTime", story.get("SubmitTime"));
		server.list("stories").add(story);
		pushNewStory(server, story);
		return story.get("Id");
	}

	/**
	 * The app's users hear of a new story on the message center: its category's new mark and the
	 * story; its creator gets the app's upload reward when the data names one.
	 */
	private static void pushNewStory(StandInServer server, Map<String, Object> story) {
		String appId = String.valueOf(story.get("AppId"));
		Map<String, Object> category = server.find("categories", "Id", story.get("CategoryId"));
		Map<String, Object> mark = new LinkedHashMap<>();
		mark.put("FirstPartId", category == null ? null : category.get("ParentId"));
		mark.put("PartId", story.get("CategoryId"));
		Map<String, Object> news = new LinkedHashMap<>();
		news.put("Id", story.get("Id"));
		news.put("AppId", appId);
		news.put("MessageType", 1);
		news.put("StoryName", story.get("Name"));
		news.put("PushTime", story.get("SubmitTime"));
		server.push(appId, null, List.of(message(appId, mark), message(appId, news)));
		Map<String, Object> reward = server.find("uploadRewards", "AppId", appId);
		if (reward != null && story.get("CreatorId") != null) {
			Map<String, Object> gold = new LinkedHashMap<>(news);
			gold.put("MessageType", 2);
			gold.put("Gold", reward.get("Gold"));
			server.push(appId, String.valueOf(story.get("CreatorId")), List.of(message(appId, gold)));
		}
	}

	private static Map<String, Object> message(String appId, Map<String, Object> content) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("Id", java.util.UUID.randomUUID().toString());
		m.put("AppId", appId);
		m.put("Content", StandInServer.Json.write(content));
		return m;
	}

	private static String text(HttpExchange ex) throws IOException {
		String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		return text.isBlank() ? "{}" : text;
	}

	private static String query(HttpExchange ex, String name) {
		String q = ex.getRequestURI().getRawQuery();
		if (q != null)
			for (String p : q.split("&"))
				if (p.startsWith(name + "=")) return p.substring(name.length() + 1);
		return null;
	}

	/** Undoes the URL encoding, which the app applies up to twice to a file's path. */
	private static String decode(String s) {
		for (int i = 0; s != null && i < 3 && s.contains("%"); i++) s = URLDecoder.decode(s, StandardCharsets.UTF_8);
		return s == null || s.isEmpty() ? null : s;
	}

	private static void send(HttpExchange ex, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
		ex.close();
	}
}
