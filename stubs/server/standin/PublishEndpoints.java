package standin;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in server endpoints of publishing: a post (pictures, or an audio or video with its cover) is
 * kept in "publishedNews", newest first.
 */
final class PublishEndpoints {
	private PublishEndpoints() {
	}

	static void register(StandInServer server) {
		server.route("PublishNewsSV.svc/PublishImages", req -> publish(server, req, true));
		server.route("PublishNewsSV.svc/PublishAudiosOrVideos", req -> publish(server, req, false));
	}

	private static Object publish(StandInServer server, StandInServer.Request req, boolean pictures) {
		if (blank(req.str("userId"))) throw new IllegalArgumentException("not logged in");
		if (blank(req.str("name"))) throw new IllegalArgumentException("a post needs a name");
		Object media = req.get("mediaType");
		long mediaType = media instanceof Number ? ((Number) media).longValue() : -1;
		if (pictures ? mediaType != 4 : mediaType == 4 && !(req.get("newsPartType") instanceof Number
				&& ((Number) req.get("newsPartType")).longValue() == 6))
			throw new IllegalArgumentException("wrong media type for this service");
		if (!pictures && mediaType != 4 && blank(req.str("mediaUrl"))) throw new IllegalArgumentException("no media");
		Map<String, Object> news = new LinkedHashMap<>(req.body);
		news.put("newsId", UUID.randomUUID().toString());
		news.put("publishTime", System.currentTimeMillis());
		server.list("publishedNews").add(0, news);
		return news.get("newsId");
	}

	private static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}
}
