package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Stand-in server endpoints of the video player and recorder, and image-text stories. */
final class VideoEndpoints {
	private VideoEndpoints() {
	}

	static void register(StandInServer server) {
		// The video's episodes (the videos of its category, in order) and one address per definition.
		server.route("VideoSV.svc/GetVideoInfo", req -> {
			Map<String, Object> story = server.find("stories", "Id", req.str("StoryId"));
			if (story == null) throw new IllegalArgumentException("no such story");
			List<Object> ids = new ArrayList<>();
			for (Object o : server.list("stories")) {
				Map<String, Object> s = StandInServer.asMap(o);
				if (s.get("MediaType") instanceof Number && number(s.get("MediaType")) == 1 && s.get("CategoryId") != null
						&& s.get("CategoryId").equals(story.get("CategoryId")))
					ids.add(s.get("Id"));
			}
			List<Object> urls = new ArrayList<>();
			for (Object file : files(story))
				urls.add(StandInServer.fileUrl(req, String.valueOf(file)));
			Map<String, Object> out = new LinkedHashMap<>();
			out.put("StoryIdList", ids);
			out.put("UrlList", urls);
			return out;
		});
		// The categories a recorded story may be saved in: the app's, each with those below it.
		server.route("CategorySV.svc/GetCategoryTreeList", req -> tree(server, req.str("AppId"), null));
		// The files of the chosen videos in the chosen definition (1 standard, 2 high, 3 super).
		server.route("VideoSV.svc/GetVideoDownLoadUrl", req -> {
			int definition = req.get("VideoBitrateType") == null ? 1 : number(req.get("VideoBitrateType"));
			List<Object> out = new ArrayList<>();
			if (req.get("StoryIdList") instanceof List)
				for (Object id : (List<?>) req.get("StoryIdList")) {
					Map<String, Object> story = server.find("stories", "Id", id);
					if (story == null) continue;
					List<?> files = files(story);
					Map<String, Object> d = new LinkedHashMap<>();
					d.put("StoryId", story.get("Id"));
					d.put("StoryName", story.get("Name"));
					d.put("VideoUrl", files.get(Math.max(0, Math.min(definition, files.size()) - 1)));
					d.put("CreatorNickName", story.get("CreatorNickName"));
					d.put("CoverUrl", story.get("CoverUrl"));
					out.add(d);
				}
			return out;
		});
	}

	private static List<Object> tree(StandInServer server, String appId, Object parentId) {
		List<Object> level = new ArrayList<>();
		for (Object o : server.list("categories")) {
			Map<String, Object> c = StandInServer.asMap(o);
			if (parentId == null ? c.get("ParentId") == null && String.valueOf(appId).equals(c.get("AppId"))
					: parentId.equals(c.get("ParentId"))) {
				Map<String, Object> node = new LinkedHashMap<>();
				node.put("Id", c.get("Id"));
				node.put("Name", c.get("Name"));
				node.put("ChildList", tree(server, appId, c.get("Id")));
				level.add(node);
			}
		}
		return level;
	}

	private static List<?> files(Map<String, Object> story) {
		if (story.get("VideoFiles") instanceof List) return (List<?>) story.get("VideoFiles");
		List<Object> one = new ArrayList<>();
		one.add(story.get("MediaUrl"));
		return one;
	}

	private static int number(Object o) {
		return o instanceof Number ? ((Number) o).intValue() : Integer.parseInt(String.valueOf(o));
	}
}
