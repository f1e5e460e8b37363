package standin;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in server endpoints of publishing: a post (pictures, or an audio or video with its cover) joins
 * the news of its news part ("news", first), so that the news home lists it back; its publisher joins
 * the news authors.
 */
final class PublishEndpoints {
	private PublishEndpoints() {
	}

	static void register(StandInServer server) {
		server.route("PublishNewsSV.svc/PublishImages", req -> publish(server, req, true));
		server.route("PublishNewsSV.svc/PublishAudiosOrVideos", req -> publish(server, req, false));
	}

	private static Object publish(StandInServer server, StandInServer.Request req, boolean pictures) {
		String userId = req.str("userId");
		if (blank(userId)) throw new IllegalArgumentException("请先登录");
		if (blank(req.str("name")) || blank(req.str("newsPartId"))) throw new IllegalArgumentException("发布内容不完整");
		long mediaType = req.get("mediaType") instanceof Number ? ((Number) req.get("mediaType")).longValue() : -1;
		if (pictures != (mediaType == 4) && !(mediaType == 4 && num(req.get("newsPartType")) == 6))
			throw new IllegalArgumentException("媒体类型不符");
		if (mediaType != 4 && blank(req.str("mediaUrl"))) throw new IllegalArgumentException("没有音视频");
		Map<String, Object> news = new LinkedHashMap<>(req.body);
		news.put("newsId", UUID.randomUUID().toString());
		news.put("partId", req.str("newsPartId"));
		news.put("title", req.str("name"));
		news.put("author", userId);
		if (server.find("authors", "UserId", userId) == null) {
			Map<String, Object> author = new LinkedHashMap<>();
			author.put("UserId", userId);
			author.put("UserName", req.str("userName"));
			server.list("authors").add(author);
		}
		server.list("news").add(0, news);
		return news.get("newsId");
	}

	private static long num(Object o) {
		return o instanceof Number ? ((Number) o).longValue() : -1;
	}

	private static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}
}
