package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server endpoints of news: a paper's columns and their news, comments, praise and step,
 * favourites, authors, the app's owner and the user's groups, and the feedback service that keeps
 * reports. Starting data: data-news.json.
 */
final class NewsEndpoints {
	private NewsEndpoints() {
	}

	static void register(StandInServer server) {
		server.route("AppNews2SV.svc/GetPartList", req -> partList(server, req));
		server.route("AppNews2SV.svc/GetNewsByPart", req -> page(server, req, req.str("partId"),
				num(req, "pageIndex", 1), num(req, "pageSize", 10)));
		server.route("AppNews2SV.svc/PraiseAndStep", req -> praiseAndStep(server, req));
		server.route("AppNews2SV.svc/GetNewsComments", req -> comments(server, req));
		server.route("AppNews2SV.svc/AddNewsComment", req -> addComment(server, req));
		server.route("AppNews2SV.svc/AddFavorite", req -> addFavourite(server, req));
		server.route("ShareInfoSV.svc/GetAppOwnerType", req -> {
			Map<String, Object> owner = server.find("appOwners", "AppId", req.str("appId"));
			if (owner == null) throw new IllegalArgumentException("app not found");
			return owner;
		});
		server.route("AppFeedbackSV.svc/SubmitAppFeekback", req -> {
			String description = req.str("description");
			if (description == null || description.trim().isEmpty())
				throw new IllegalArgumentException("举报内容不能为空");
			server.list("feedbacks").add(new LinkedHashMap<>(req.body));
			return null;
		});
	}

	private static int num(StandInServer.Request req, String name, int fallback) {
		Object v = req.get(name);
		return v instanceof Number ? ((Number) v).intValue() : fallback;
	}

	private static Map<String, Object> news(StandInServer server, StandInServer.Request req) {
		Map<String, Object> news = server.find("news", "newsId", req.str("newsId"));
		if (news == null) throw new IllegalArgumentException("news not found");
		return news;
	}

	/** A news item as the app lists it, its detail page on this server. */
	private static Map<String, Object> item(StandInServer.Request req, Map<String, Object> news) {
		Map<String, Object> m = new LinkedHashMap<>(news);
		m.put("detailUrl", StandInServer.fileUrl(req, "news.htm?newsId=" + news.get("newsId")));
		m.put("shareUrl", m.get("detailUrl"));
		return m;
	}

	/** Page pageIndex (from 1) of the column's news, in the data's order. */
	private static List<Object> page(StandInServer server, StandInServer.Request req, String partId, int index,
			int size) {
		List<Object> out = new ArrayList<>();
		int seen = 0;
		for (Object o : server.list("news")) {
			Map<String, Object> news = StandInServer.asMap(o);
			if (!String.valueOf(news.get("partId")).equals(partId)) continue;
			if (seen++ >= (index - 1) * size && out.size() < size) out.add(item(req, news));
		}
		return out;
	}

	private static Object partList(StandInServer server, StandInServer.Request req) {
		Map<String, Object> paper = server.find("newsPapers", "paperId", req.str("paperId"));
		if (paper == null) throw new IllegalArgumentException("paper not found");
		List<Object> parts = new ArrayList<>();
		for (Object o : (List<?>) paper.get("parts")) {
			Map<String, Object> part = new LinkedHashMap<>(StandInServer.asMap(o));
			part.put("defaultNews", page(server, req, String.valueOf(part.get("partId")), 1, 10));
			parts.add(part);
		}
		Map<String, Object> d = new LinkedHashMap<>();
		d.put("paperId", paper.get("paperId"));
		d.put("modifyTime", paper.get("modifyTime"));
		d.put("partList", parts);
		return d;
	}

	/** Type 1 praises, 2 steps on; a user does either once for a news item. */
	private static Object praiseAndStep(StandInServer server, StandInServer.Request req) {
		news(server, req);
		Object type = req.get("type");
		if (!(type instanceof Number) || ((Number) type).intValue() < 1 || ((Number) type).intValue() > 2)
			throw new IllegalArgumentException("bad type");
		for (Object o : server.list("newsPraiseSteps")) {
			Map<String, Object> p = StandInServer.asMap(o);
			if (p.get("newsId").equals(req.str("newsId")) && String.valueOf(p.get("userId")).equals(req.str("userId")))
				throw new IllegalArgumentException(((Number) p.get("type")).intValue() == 1 ? "已赞过" : "已踩过");
		}
		Map<String, Object> p = new LinkedHashMap<>();
		p.put("newsId", req.str("newsId"));
		p.put("userId", req.str("userId"));
		p.put("type", type);
		server.list("newsPraiseSteps").add(p);
		return null;
	}

	/** The news item's comments, newest first, page pageIndex, and their count. */
	private static Object comments(StandInServer server, StandInServer.Request req) {
		news(server, req);
		int index = num(req, "pageIndex", 1), size = num(req, "pageSize", 10);
		List<Object> all = new ArrayList<>();
		for (Object o : server.list("newsComments"))
			if (req.str("newsId").equals(StandInServer.asMap(o).get("newsId"))) all.add(0, o);
		Map<String, Object> d = new LinkedHashMap<>();
		d.put("Count", all.size());
		d.put("Comments", all.subList(Math.min(all.size(), (index - 1) * size), Math.min(all.size(), index * size)));
		return d;
	}

	private static Object addComment(StandInServer server, StandInServer.Request req) {
		news(server, req);
		String content = req.str("content");
		if (content == null || content.trim().isEmpty()) throw new IllegalArgumentException("评论内容不能为空");
		Map<String, Object> c = new LinkedHashMap<>();
		c.put("newsId", req.str("newsId"));
		c.put("userId", req.str("userId"));
		c.put("userName", req.str("userName"));
		c.put("content", content);
		server.list("newsComments").add(c);
		return null;
	}

	/** Keeps the app's favourite; the answer's Message is the time it was added. */
	private static Object addFavourite(StandInServer server, StandInServer.Request req) {
		news(server, req);
		String time = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss:SSS").format(new Date());
		Map<String, Object> f = new LinkedHashMap<>();
		f.put("appId", req.str("appId"));
		f.put("newsId", req.str("newsId"));
		f.put("time", time);
		server.list("newsFavourites").add(f);
		return new StandInServer.Answer(time, null);
	}
}
