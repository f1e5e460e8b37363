package standin;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server endpoints of story categories, lists and search. Data: "categories" (Id, Name,
 * AppId, ParentId; Password for a locked one), "restrictedCategories" (story pay's), "stories"
 * (Id, Name, CategoryId, MediaType, PublishTime, IsRecommended...) and "hotKeywords".
 */
final class CategoryEndpoints {
	private CategoryEndpoints() {
	}

	static void register(StandInServer server) {
		server.route("CategorySV.svc/GetCategoriesWithRecommendedStories", req -> categories(server, req));
		server.route("StorySV.svc/GetStoryList", req -> storyList(server, req));
		server.route("StorySV.svc/GetHotKeywords", req -> hotKeywords(server, req));
		server.route("StorySV.svc/QueryStories", req -> queryStories(server, req));
	}

	/** One level of the app's categories (those holding no story are left out by the app), with the recommended stories. */
	private static Object categories(StandInServer server, StandInServer.Request req) throws Exception {
		String appId = req.str("AppId");
		String parentId = req.str("ParentId");
		String userId = req.str("CurUserId");
		boolean anonymous = Boolean.TRUE.equals(req.get("IsAnonymousUser"));
		List<Object> level = new ArrayList<>();
		List<Object> encrypted = new ArrayList<>();
		List<Object> notForUser = new ArrayList<>();
		for (Object o : server.list("categories")) {
			Map<String, Object> c = StandInServer.asMap(o);
			if (!String.valueOf(c.get("AppId")).equals(appId)) continue;
			String id = (String) c.get("Id");
			if (isEmpty(parentId) ? isEmpty((String) c.get("ParentId")) : parentId.equals(c.get("ParentId"))) {
				Map<String, Object> out = new LinkedHashMap<>(c);
				out.remove("Password");
				out.put("StoryCount", categoryStories(server, id).size());
				out.put("HasChild", server.find("categories", "ParentId", id) != null);
				level.add(out);
			}
			if (c.get("Password") != null) {
				Map<String, Object> e = new LinkedHashMap<>();
				e.put("Key", id);
				e.put("Value", md5((String) c.get("Password")));
				e.put("IsOpen", 0);
				encrypted.add(e);
			}
		}
		// The same rights as CategorySV.svc/GetCategoryListNotForUser: only a restricted category's users may open it.
		for (Object o : server.list("restrictedCategories")) {
			Object users = StandInServer.asMap(o).get("Users");
			if (anonymous || !(users instanceof List) || !((List<?>) users).contains(userId))
				notForUser.add(StandInServer.asMap(o).get("CategoryId"));
		}
		List<Object> recommended = new ArrayList<>();
		if (isEmpty(parentId))
			for (Object s : server.list("stories"))
				if (Boolean.TRUE.equals(StandInServer.asMap(s).get("IsRecommended")) && appId != null
						&& appId.equals(appOf(server, StandInServer.asMap(s)))) recommended.add(s);
		Map<String, Object> d = new LinkedHashMap<>();
		d.put("CategoryList", level);
		d.put("RecommendedStoryList", recommended);
		d.put("EncryptedCategoryDir", encrypted);
		d.put("CategoryIdListNotForUser", notForUser);
		return d;
	}

	/** A page of the stories of the given categories (all of the app's without), after LastId. */
	private static Object storyList(StandInServer server, StandInServer.Request req) {
		List<?> categoryIds = req.get("CategoryIds") instanceof List ? (List<?>) req.get("CategoryIds") : null;
		List<?> creatorIds = req.get("CreatorIds") instanceof List ? (List<?>) req.get("CreatorIds") : null;
		List<Map<String, Object>> found = new ArrayList<>();
		for (Object o : server.list("stories")) {
			Map<String, Object> s = StandInServer.asMap(o);
			if (!String.valueOf(req.str("AppId")).equals(appOf(server, s))) continue;
			if (categoryIds != null && !categoryIds.contains(s.get("CategoryId"))) continue;
			if (creatorIds != null && !creatorIds.contains(s.get("CreatorId"))) continue;
			found.add(s);
		}
		sort(found, req.str("SortBy"), Boolean.TRUE.equals(req.get("IsAsc")));
		return page(found, req.str("LastId"), req.get("Count"));
	}

	private static Object hotKeywords(StandInServer server, StandInServer.Request req) {
		List<Object> words = server.list("hotKeywords");
		int from = Math.min(((Number) req.get("fromIndex")).intValue(), words.size());
		return new ArrayList<>(words.subList(from, Math.min(from + ((Number) req.get("count")).intValue(), words.size())));
	}

	/** A page of the app's stories whose name holds one of the key words, after LastId. */
	private static Object queryStories(StandInServer server, StandInServer.Request req) {
		List<?> keys = req.get("KeyWords") instanceof List ? (List<?>) req.get("KeyWords") : new ArrayList<>();
		List<Map<String, Object>> found = new ArrayList<>();
		for (Object o : server.list("stories")) {
			Map<String, Object> s = StandInServer.asMap(o);
			if (!String.valueOf(req.str("AppId")).equals(appOf(server, s))) continue;
			for (Object k : keys)
				if (!isEmpty(String.valueOf(k)) && String.valueOf(s.get("Name")).contains(String.valueOf(k))) {
					found.add(s);
					break;
				}
		}
		sort(found, req.str("SortBy"), false);
		return page(found, req.str("LastId"), req.get("Count"));
	}

	/** StoryUtil.StorySortID: 4 publish time, 1-3 and 8 a count, 5 the name; 6 (the category's own order) keeps the data's order. */
	private static void sort(List<Map<String, Object>> stories, String sortBy, boolean asc) {
		String key = SORT_KEYS.get(sortBy);
		if (key == null) return;
		Comparator<Map<String, Object>> by = key.endsWith("Count")
				? Comparator.comparingLong(s -> s.get(key) instanceof Number ? ((Number) s.get(key)).longValue() : 0)
				: Comparator.comparing(s -> String.valueOf(s.get(key)));
		stories.sort(asc || key.equals("Name") ? by : by.reversed());
	}

	private static final Map<String, String> SORT_KEYS = Map.of("4", "PublishTime", "1", "PlayCount",
			"2", "PraiseCount", "3", "CollectCount", "5", "Name", "8", "DownloadCount");

	/** The stories of a category and of the categories below it. */
	private static List<Object> categoryStories(StandInServer server, String categoryId) {
		List<Object> out = new ArrayList<>();
		for (Object s : server.list("stories"))
			if (categoryId.equals(StandInServer.asMap(s).get("CategoryId"))) out.add(s);
		for (Object c : server.list("categories"))
			if (categoryId.equals(StandInServer.asMap(c).get("ParentId")))
				out.addAll(categoryStories(server, (String) StandInServer.asMap(c).get("Id")));
		return out;
	}

	private static String appOf(StandInServer server, Map<String, Object> story) {
		Map<String, Object> c = server.find("categories", "Id", story.get("CategoryId"));
		return c == null ? null : String.valueOf(c.get("AppId"));
	}

	private static List<Object> page(List<Map<String, Object>> all, String lastId, Object count) {
		int from = 0;
		if (!isEmpty(lastId))
			for (int i = 0; i < all.size(); i++)
				if (lastId.equals(all.get(i).get("Id"))) from = i + 1;
		int n = count instanceof Number ? ((Number) count).intValue() : all.size();
		return new ArrayList<>(all.subList(from, Math.min(from + n, all.size())));
	}

	private static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	private static String md5(String text) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new BigInteger(1, d));
	}
}
