package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server endpoints of chat, sessions and contacts: the app's customer-service scenes and
 * who serves them, its users, its squares (topics) with their members, switches and history.
 */
final class ChatEndpoints {
	private ChatEndpoints() {
	}

	static void register(StandInServer server) {
		server.route("AppSceneQuerySV.svc/GetScenes", req -> server.list("scenes"));
		server.route("AppSceneUserQuerySV.svc/GetSceneUser", req -> {
			List<Object> out = new ArrayList<>();
			for (Object u : server.list("sceneUsers"))
				if (String.valueOf(req.str("sceneType")).equals(StandInServer.asMap(u).get("sceneType"))) out.add(u);
			return out;
		});
		server.route("AppSceneUserQuerySV.svc/GetAppSceneUser", req -> server.list("sceneUsers"));
		// A user who serves no scene is a visitor (status 0) of the app's first scene.
		server.route("AppSceneUserQuerySV.svc/GetSceneUserInfo", req -> {
			Map<String, Object> u = server.find("sceneUsers", "userid", req.str("userId"));
			if (u != null) return u;
			Map<String, Object> visitor = new LinkedHashMap<>(user(server, req.str("userId")));
			List<Object> scenes = server.list("scenes");
			visitor.put("sceneType", scenes.isEmpty() ? "" : StandInServer.asMap(scenes.get(0)).get("sceneType"));
			visitor.put("userStatus", 0);
			return visitor;
		});
		server.route("UserSV.svc/GetUserNameIconDTO", req -> user(server, req.str("userId")));
		server.route("AppOnlineUserQuerySV.svc/GetAppRegisterUser", req -> {
			List<Object> out = new ArrayList<>();
			Object page = req.get("pageIndex");
			if (page == null || ((Number) page).intValue() == 1)
				for (Object a : server.list("accounts")) {
					String id = (String) StandInServer.asMap(a).get("UserId");
					// Registered users only: the anonymous accounts of guests are left out.
					if (!id.equals(req.str("userId")) && !Boolean.TRUE.equals(StandInServer.asMap(a).get("Anonymous")))
						out.add(user(server, id));
				}
			return out;
		});
		server.route("TopicQuerySV.svc/GetAllFromTopic", req -> {
			List<Object> out = new ArrayList<>();
			for (Object o : server.list("squares")) {
				Map<String, Object> s = StandInServer.asMap(o);
				Map<String, Object> t = new LinkedHashMap<>();
				t.put("id", s.get("squareId"));
				t.put("name", s.get("squareName"));
				t.put("wel", s.get("squareWel"));
				t.put("ownerId", members(o).isEmpty() ? null : members(o).get(0));
				out.add(t);
			}
			return out;
		});
		server.route("AppContactQuerySV.svc/GetAllFromContact", req -> {
			List<Object> out = new ArrayList<>();
			for (Object o : server.list("squares"))
				if (members(o).contains(req.str("userId"))) out.add(o);
			return out;
		});
		server.route("AppContactQuerySV.svc/AddToContact", req -> {
			List<Object> members = members(square(server, req.str("squareId")));
			if (!members.contains(req.str("userId"))) members.add(req.str("userId"));
			return null;
		});
		server.route("AppSquareUserQuerySV.svc/ExitSquare", req -> {
			Map<String, Object> square = square(server, req.str("squareId"));
			// The owner (the first member) leaving dissolves the group: it goes, and the others are told.
			if (req.str("userId").equals(members(square).get(0))) {
				server.list("squares").remove(square);
				server.groupDissolved(req.str("userId"), square);
				return null;
			}
			if (!members(square).remove(req.str("userId")))
				throw new IllegalArgumentException("not in the group");
			return null;
		});
		server.route("AppSquareQuerySV.svc/SetGroupApprove", req -> setSwitch(server, req, "approve"));
		server.route("AppSquareQuerySV.svc/SetGroupGag", req -> setSwitch(server, req, "gag"));
		// The page of messages before msgId (the newest page when it is empty), oldest first.
		server.route("ChatQuery.svc/GetSquareHistoryChat", req -> {
			List<Object> all = new ArrayList<>();
			for (Object m : server.list("squareMessages"))
				if (String.valueOf(req.str("squareId")).equals(StandInServer.asMap(m).get("squareId"))) all.add(m);
			int end = all.size();
			for (int i = 0; i < all.size(); i++)
				if (String.valueOf(StandInServer.asMap(all.get(i)).get("msgId")).equals(req.str("msgId"))) end = i;
			int count = req.get("pageCount") == null ? 20 : ((Number) req.get("pageCount")).intValue();
			return new ArrayList<>(all.subList(Math.max(0, end - count), end));
		});
	}

	private static Object setSwitch(StandInServer server, StandInServer.Request req, String name) {
		Map<String, Object> square = square(server, req.str("squareId"));
		if (!req.str("userId").equals(members(square).get(0))) throw new IllegalArgumentException("only the owner may");
		square.put(name, req.get("isOpen"));
		return null;
	}

	private static Map<String, Object> square(StandInServer server, String squareId) {
		Map<String, Object> square = server.find("squares", "squareId", squareId);
		if (square == null) throw new IllegalArgumentException("no such group");
		return square;
	}

	@SuppressWarnings("unchecked")
	private static List<Object> members(Object square) {
		return (List<Object>) StandInServer.asMap(square).get("members");
	}

	/** A registered user as a contact: id, name and head. */
	private static Map<String, Object> user(StandInServer server, String userId) {
		Map<String, Object> a = server.find("accounts", "UserId", userId);
		if (a == null) throw new IllegalArgumentException("no such user");
		Map<String, Object> u = new LinkedHashMap<>();
		u.put("userid", userId);
		u.put("name", a.get("Name"));
		u.put("userAccount", a.get("Account"));
		return u;
	}
}
