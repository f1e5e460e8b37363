package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in server endpoints of my stories: the app's playlists ("playlists": Id, AppId, Name, Entries
 * of StoryId and Order; the four fixed lists come first), favourites (the collects that "reviews"
 * keeps), the stories waiting for audit ("auditStories", passed into "stories" by an account that
 * is an auditor), the deletion of an uploaded story by its creator and the app's storage quota.
 * The story services send no user with these calls, so the lists are the app's.
 */
final class MyStoryEndpoints {
	private MyStoryEndpoints() {
	}

	/** The fixed lists' server id; the app tells them apart by the prefixes it adds. */
	private static final String SYSTEM_ID = "00000000-0000-0000-0000-000000000000";
	private static final String[] SYSTEM_LISTS = { "我的上传", "我的收藏", "我的下载", "最近播放" };

	static void register(StandInServer server) {
		server.route("PlaylistSV.svc/GetExtPlaylists", req -> {
			List<Object> out = new ArrayList<>();
			for (String name : SYSTEM_LISTS) out.add(playlistRow(SYSTEM_ID, name, 0, 1));
			for (Map<String, Object> p : playlists(server, req.str("AppId")))
				out.add(playlistRow(p.get("Id"), p.get("Name"), entries(p).size(), 0));
			return out;
		});
		server.route("PlaylistSV.svc/Create", req -> {
			String name = req.str("Name");
			if (name == null || name.trim().isEmpty()) throw new IllegalArgumentException("The list has no name");
			for (Map<String, Object> p : playlists(server, req.str("AppId")))
				if (name.equals(p.get("Name"))) throw new IllegalArgumentException("The list exists");
			Map<String, Object> p = new LinkedHashMap<>();
			p.put("Id", UUID.randomUUID().toString());
			p.put("AppId", req.str("AppId"));
			p.put("Name", name);
			p.put("Entries", new ArrayList<>());
			server.list("playlists").add(p);
			addEntries(server, p, req.get("StoryEntries"));
			return p.get("Id");
		});
		server.route("PlaylistSV.svc/Update", req -> {
			Map<String, Object> p = playlist(server, req.str("AppId"), req.str("Id"));
			if (req.str("Name") != null) p.put("Name", req.str("Name"));
			if (req.get("StoryEntries") != null) {
				entries(p).clear();
				addEntries(server, p, req.get("StoryEntries"));
			}
			return null;
		});
		server.route("PlaylistSV.svc/DeletePlaylist", req -> {
			server.list("playlists").remove(playlist(server, req.str("AppId"), req.str("PlaylistId")));
			return null;
		});
		server.route("PlaylistSV.svc/GetStories", req -> {
			List<Object> out = new ArrayList<>();
			for (Object e : entries(playlist(server, req.str("AppId"), req.str("PlaylistId")))) {
				Map<String, Object> story = server.find("stories", "Id", StandInServer.asMap(e).get("StoryId"));
				if (story != null) out.add(story);
			}
			return out;
		});
		server.route("PlaylistSV.svc/AddStory", req -> {
			addEntries(server, playlist(server, req.str("AppId"), req.str("PlaylistId")), req.get("StoryEntries"));
			return null;
		});
		server.route("PlaylistSV.svc/RemoveStory", req -> {
			Object ids = req.get("StoryIds");
			List<?> storyIds = (List<?>) (ids instanceof String ? StandInServer.Json.parse((String) ids) : ids);
			entries(playlist(server, req.str("AppId"), req.str("PlaylistId")))
					.removeIf(e -> storyIds.contains(StandInServer.asMap(e).get("StoryId")));
			return null;
		});
		server.route("StorySV.svc/GetReviewedStories", req -> {
			// The app's collected stories (review type 3, undone by type 4), the latest first.
			Set<Object> ids = new LinkedHashSet<>();
			for (Object o : server.list("reviews")) {
				Map<String, Object> r = StandInServer.asMap(o);
				if (!String.valueOf(r.get("AppId")).equals(req.str("AppId"))) continue;
				long type = ((Number) r.get("Type")).longValue();
				ids.remove(r.get("StoryId"));
				if (type == 3) ids.add(r.get("StoryId"));
			}
			List<Object> stories = new ArrayList<>();
			for (Object id : ids) stories.add(0, server.find("stories", "Id", id));
			return page(stories, req.str("LastId"), req.get("Count"));
		});
		server.route("UserSV.svc/GetAppAuditStoryList", req -> {
			List<Object> waiting = new ArrayList<>();
			for (Object o : server.list("auditStories"))
				if (String.valueOf(StandInServer.asMap(o).get("AppId")).equals(req.str("AppId"))) waiting.add(o);
			Map<String, Object> d = new LinkedHashMap<>();
			d.put("StoryList", page(waiting, req.str("LastId"), req.get("Count")));
			return d;
		});
		server.route("StorySV.svc/ChangeStoryStatus", req -> {
			Map<String, Object> account = server.find("accounts", "UserId", req.str("UserId"));
			if (account == null || !Boolean.TRUE.equals(account.get("IsAuditor")))
				throw new IllegalStateException("No audit permission");
			Map<String, Object> story = server.find("auditStories", "Id", req.str("StoryId"));
			if (story == null) throw new IllegalArgumentException("The story waits for no audit");
			server.list("auditStories").remove(story);
			if (Boolean.TRUE.equals(req.get("IsPass"))) server.list("stories").add(story);
			return null;
		});
		server.route("StorySV.svc/DeleteStory", req -> {
			Map<String, Object> story = server.find("stories", "Id", req.str("StoryId"));
			if (story == null) throw new IllegalArgumentException("The story does not exist");
			if (!String.valueOf(story.get("CreatorId")).equals(req.str("UserId")))
				throw new IllegalStateException("Only the creator can delete the story");
			server.list("stories").remove(story);
			return null;
		});
		server.route("AppSV.svc/IsAppOverStorage", req -> {
			// IsSuccess true means the upload would pass the app's quota.
			Object quota = server.data.get("appStorageQuota");
			if (Long.parseLong(req.str("FileSize")) <= ((Number) quota).longValue())
				throw new IllegalStateException("The app has room");
			return null;
		});
	}

	private static Map<String, Object> playlistRow(Object id, Object name, int count, int system) {
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("Id", id);
		row.put("Name", name);
		row.put("Count", count);
		row.put("IsSystem", system);
		return row;
	}

	private static List<Map<String, Object>> playlists(StandInServer server, String appId) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Object o : server.list("playlists"))
			if (String.valueOf(StandInServer.asMap(o).get("AppId")).equals(appId)) out.add(StandInServer.asMap(o));
		return out;
	}

	private static Map<String, Object> playlist(StandInServer server, String appId, String id) {
		for (Map<String, Object> p : playlists(server, appId))
			if (p.get("Id").equals(id)) return p;
		throw new IllegalArgumentException("The list does not exist");
	}

	@SuppressWarnings("unchecked")
	private static List<Object> entries(Map<String, Object> playlist) {
		return (List<Object>) playlist.get("Entries");
	}

	/** Adds the stories (a list, or a list in a JSON string) that the list doesn't hold yet. */
	private static void addEntries(StandInServer server, Map<String, Object> playlist, Object storyEntries) {
		Object parsed = storyEntries instanceof String ? StandInServer.Json.parse((String) storyEntries) : storyEntries;
		if (!(parsed instanceof List)) return;
		for (Object o : (List<?>) parsed) {
			Object storyId = StandInServer.asMap(o).get("StoryId");
			if (server.find("stories", "Id", storyId) == null) throw new IllegalArgumentException("The story does not exist");
			boolean held = false;
			for (Object e : entries(playlist)) held |= storyId.equals(StandInServer.asMap(e).get("StoryId"));
			if (!held) entries(playlist).add(new LinkedHashMap<>(StandInServer.asMap(o)));
		}
	}

	private static List<Object> page(List<Object> all, String lastId, Object count) {
		int from = 0;
		for (int i = 0; lastId != null && i < all.size(); i++)
			if (lastId.equals(StandInServer.asMap(all.get(i)).get("Id"))) from = i + 1;
		int n = count instanceof Number && ((Number) count).intValue() > 0 ? ((Number) count).intValue() : all.size();
		return new ArrayList<>(all.subList(from, Math.min(from + n, all.size())));
	}
}
