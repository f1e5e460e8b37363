package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in server endpoints of the story core: a story, the user's profile, comments and replies,
 * likes, collects, reports, shares (and the app's share ids) and listening (begin, history, end, recent list). Counts are kept
 * on the story in the "stories" data, comments in "comments" and "replies", listening in "listens".
 */
final class StoryEndpoints {
	private StoryEndpoints() {
	}

	static void register(StandInServer server) {
		server.route("StorySV.svc/GetStory", req -> story(server, req.str("storyId")));
		server.route("UserSV.svc/GetUserAndAppInfo", req -> userInfo(server, req));
		server.route("UserSV.svc/ReviewStory", req -> review(server, req));
		server.route("UserSV.svc/ReportStory", req -> {
			Map<String, Object> story = story(server, req.str("StoryId"));
			long type = num(req.get("Type"));
			if (type < 0 || type > 3) throw new IllegalArgumentException("Unknown report type");
			add(story, "ReportCount", 1);
			server.list("reports").add(new LinkedHashMap<>(req.body));
			return null;
		});
		server.route("UserSV.svc/ShareStory", req -> {
			add(story(server, req.str("StoryId")), "ShareCount", 1);
			server.list("shares").add(new LinkedHashMap<>(req.body));
			return null;
		});
		// The app's ids at the social apps that shares go to: none unless the data lists them.
		server.route("ShareInfoSV.svc/GetShareAppId", req -> {
			Map<String, Object> ids = server.find("shareAppIds", "AppId", req.str("appId"));
			return ids == null ? new LinkedHashMap<>() : ids;
		});
		server.route("UserSV.svc/BeginListen", req -> listen(server, req, "Begin"));
		server.route("UserSV.svc/AddListenHistory", req -> listen(server, req, "History"));
		server.route("UserSV.svc/EndListen", req -> listen(server, req, "End"));
		server.route("StorySV.svc/GetRecentListened", req -> recentListened(server, req));
		server.route("CommentSV.svc/GetStoryCommentList", req -> comments(server, req));
		server.route("CommentSV.svc/GetCommentReplyList", req -> {
			Map<String, Object> comment = comment(server, req.str("CommentId"));
			List<Object> replies = replies(server, comment.get("CommentId"));
			Map<String, Object> d = new LinkedHashMap<>();
			d.put("ReplyCount", replies.size());
			d.put("ReplyList", page(replies, "ReplyId", req.str("LastId"), false, num(req.get("ReplyCount"))));
			return d;
		});
		server.route("CommentSV.svc/CreateComment", req -> {
			Map<String, Object> story = story(server, req.str("StoryId"));
			String content = req.str("Content");
			if (content == null || content.trim().isEmpty()) throw new IllegalArgumentException("The comment is empty");
			Map<String, Object> c = byUser(server, req.str("UserId"));
			c.put("CommentId", UUID.randomUUID().toString());
			c.put("StoryId", story.get("Id"));
			c.put("StoryName", story.get("Name"));
			c.put("CommentContent", content);
			c.put("CommentTime", now());
			c.put("GeographicInformation", req.get("GeographicInformation"));
			c.put("Location", req.get("Location"));
			server.list("comments").add(0, c);
			add(story, "CommentCount", 1);
			return c.get("CommentId");
		});
		server.route("CommentSV.svc/CreateReply", req -> {
			Map<String, Object> comment = comment(server, req.str("CommentId"));
			String content = req.str("Content");
			if (content == null || content.trim().isEmpty()) throw new IllegalArgumentException("The reply is empty");
			Map<String, Object> r = byUser(server, req.str("UserId"));
			r.put("ReplyId", UUID.randomUUID().toString());
			r.put("CommentId", comment.get("CommentId"));
			r.put("StoryId", comment.get("StoryId"));
			r.put("StoryName", comment.get("StoryName"));
			r.put("ReplyContent", content);
			r.put("ReplyTime", now());
			r.put("ReplyToUserId", req.get("ReplyToUserId"));
			server.list("replies").add(0, r);
			return r.get("ReplyId");
		});
		server.route("CommentSV.svc/DeleteComment", req -> {
			Map<String, Object> comment = comment(server, req.str("commentId"));
			if (!String.valueOf(comment.get("UserId")).equals(req.str("userId")))
				throw new IllegalArgumentException("Only the writer can delete the comment");
			server.list("comments").remove(comment);
			server.list("replies").removeIf(r -> comment.get("CommentId").equals(StandInServer.asMap(r).get("CommentId")));
			Map<String, Object> story = server.find("stories", "Id", comment.get("StoryId"));
			if (story != null) add(story, "CommentCount", -1);
			return null;
		});
		server.route("CommentSV.svc/DeleteReply", req -> {
			Map<String, Object> reply = server.find("replies", "ReplyId", req.str("replyId"));
			if (reply == null) throw new IllegalArgumentException("The reply does not exist");
			if (!String.valueOf(reply.get("UserId")).equals(req.str("userId")))
				throw new IllegalArgumentException("Only the writer can delete the reply");
			server.list("replies").remove(reply);
			return null;
		});
	}

	private static Map<String, Object> story(StandInServer server, String id) {
		Map<String, Object> story = server.find("stories", "Id", id);
		if (story == null) throw new IllegalArgumentException("The story does not exist");
		return story;
	}

	private static Map<String, Object> comment(StandInServer server, String id) {
		Map<String, Object> comment = server.find("comments", "CommentId", id);
		if (comment == null) throw new IllegalArgumentException("The comment does not exist");
		return comment;
	}

	/** The account's profile and the app's rights for it; an account is one that registered or logged in. */
	private static Object userInfo(StandInServer server, StandInServer.Request req) {
		Map<String, Object> account = server.find("accounts", "UserId", req.str("UserId"));
		if (account == null) throw new IllegalArgumentException("The user does not exist");
		Map<String, Object> d = new LinkedHashMap<>();
		d.put("UserId", account.get("UserId"));
		d.put("Name", account.get("Name"));
		d.put("NickName", account.containsKey("NickName") ? account.get("NickName") : account.get("Name"));
		d.put("HeadIcon", account.get("HeadIcon"));
		d.put("Email", account.get("Email"));
		d.put("Gold", account.get("Gold"));
		d.put("MVPCreateMediaPermission", Boolean.TRUE.equals(account.get("MVPCreateMediaPermission")));
		return d;
	}

	/** Likes (0), reports (1), collects (3), uncollects (4) and downloads (5), each a story's count. */
	@SuppressWarnings("unchecked")
	private static Object review(StandInServer server, StandInServer.Request req) {
		Object arg = req.get("arg");
		List<Object> items = arg instanceof List ? (List<Object>) arg : List.of(req.body);
		for (Object o : items) {
			Map<String, Object> item = StandInServer.asMap(o);
			Map<String, Object> story = story(server, String.valueOf(item.get("StoryId")));
			switch ((int) num(item.get("Type"))) {
				case 0: add(story, "PraiseCount", 1); break;
				case 1: add(story, "ReportCount", 1); break;
				case 3: add(story, "CollectCount", 1); break;
				case 4: add(story, "CollectCount", -1); break;
				case 5: add(story, "DownloadCount", 1); break;
				default: throw new IllegalArgumentException("Unknown review type");
			}
			server.list("reviews").add(new LinkedHashMap<>(item));
		}
		return null;
	}

	/** Begin counts a listener on the story, End counts the play and the listener leaves; each is kept. */
	private static Object listen(StandInServer server, StandInServer.Request req, String kind) {
		Map<String, Object> story = story(server, req.str("StoryId"));
		Map<String, Object> l = new LinkedHashMap<>(req.body);
		l.put("Kind", kind);
		l.put("Time", System.currentTimeMillis());
		l.put("User", req.user);
		server.list("listens").add(l);
		if (kind.equals("Begin")) {
			add(story, "PlayingCount", 1);
			return now();
		}
		if (kind.equals("End")) {
			add(story, "PlayCount", 1);
			if (num(story.get("PlayingCount")) > 0) add(story, "PlayingCount", -1);
		}
		return UUID.randomUUID().toString();
	}

	/** The stories that the requesting user listened to in the app (begun, added to the history or ended), the latest first, each once, after LastId. */
	private static Object recentListened(StandInServer server, StandInServer.Request req) {
		List<Object> stories = new ArrayList<>();
		List<Object> listens = server.list("listens");
		for (int i = listens.size() - 1; i >= 0; i--) {
			Map<String, Object> l = StandInServer.asMap(listens.get(i));
			if (!String.valueOf(l.get("AppId")).equals(req.str("AppId")) || !String.valueOf(l.get("User")).equals(req.user)) continue;
			Map<String, Object> story = server.find("stories", "Id", l.get("StoryId"));
			if (story != null && !stories.contains(story)) stories.add(story);
		}
		return page(stories, "Id", req.str("LastId"), false, num(req.get("Count")));
	}

	/** A page of the story's comments, the newest first, each with its first ReplyCount replies. */
	private static Object comments(StandInServer server, StandInServer.Request req) {
		List<Object> all = new ArrayList<>();
		for (Object o : server.list("comments"))
			if (String.valueOf(StandInServer.asMap(o).get("StoryId")).equals(req.str("StoryId"))) all.add(o);
		List<Object> out = new ArrayList<>();
		for (Object o : page(all, "CommentId", req.str("LastId"), Boolean.TRUE.equals(req.get("IsFresh")),
				num(req.get("CommentCount")))) {
			Map<String, Object> c = new LinkedHashMap<>(StandInServer.asMap(o));
			List<Object> replies = replies(server, c.get("CommentId"));
			c.put("ReplyCount", replies.size());
			if (Boolean.TRUE.equals(req.get("IsWithReply")))
				c.put("ReplyList", page(replies, "ReplyId", null, false, num(req.get("ReplyCount"))));
			out.add(c);
		}
		return out;
	}

	private static List<Object> replies(StandInServer server, Object commentId) {
		List<Object> out = new ArrayList<>();
		for (Object o : server.list("replies"))
			if (commentId.equals(StandInServer.asMap(o).get("CommentId"))) out.add(o);
		return out;
	}

	/**
	 * Up to {@code count} items of a newest-first list: those after the one with id {@code lastId}, or,
	 * when {@code fresh}, those before it (newer); all from the start when there is no lastId.
	 */
	private static List<Object> page(List<Object> items, String idField, String lastId, boolean fresh, long count) {
		int at = -1;
		for (int i = 0; lastId != null && i < items.size(); i++)
			if (lastId.equals(String.valueOf(StandInServer.asMap(items.get(i)).get(idField)))) at = i;
		List<Object> part = lastId == null || at < 0 ? items
				: fresh ? items.subList(0, at) : items.subList(at + 1, items.size());
		return new ArrayList<>(part.subList(0, (int) Math.min(part.size(), count > 0 ? count : part.size())));
	}

	/** The writer of a comment or reply as the account list names them. */
	private static Map<String, Object> byUser(StandInServer server, String userId) {
		Map<String, Object> account = server.find("accounts", "UserId", userId);
		if (account == null) throw new IllegalArgumentException("The user does not exist");
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("UserId", userId);
		m.put("UserName", account.containsKey("NickName") ? account.get("NickName") : account.get("Name"));
		m.put("UserPhoto", account.get("HeadIcon"));
		return m;
	}

	private static void add(Map<String, Object> story, String count, long by) {
		story.put(count, num(story.get(count)) + by);
	}

	private static long num(Object o) {
		return o instanceof Number ? ((Number) o).longValue() : o == null ? 0 : Long.parseLong(String.valueOf(o));
	}

	private static String now() {
		return "/Date(" + System.currentTimeMillis() + "+0800)/";
	}
}
