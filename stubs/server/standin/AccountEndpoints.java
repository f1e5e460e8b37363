package standin;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/** Stand-in server endpoints of accounts and the chat platform's core: register, login, passwords. */
final class AccountEndpoints {
	private AccountEndpoints() {
	}

	static void register(StandInServer server) {
		server.route("UserSV.svc/Login", req -> {
			Map<String, Object> user = server.find("accounts", "Account", req.str("Account"));
			if (user == null) throw new IllegalArgumentException("用户帐号不存在");
			if (!String.valueOf(user.get("Password")).equals(req.str("Password")))
				throw new IllegalArgumentException("用户密码错误");
			return context(server, user);
		});
		server.route("UserSV.svc/AnonymousLogin", req -> {
			String account = req.str("Account");
			Map<String, Object> user = account == null || account.isEmpty() ? null
					: server.find("accounts", "Account", account);
			if (user == null || !Boolean.TRUE.equals(user.get("Anonymous"))) {
				user = new LinkedHashMap<>();
				String id = UUID.randomUUID().toString();
				user.put("UserId", id);
				user.put("Account", "anonymous-" + id);
				user.put("Name", "");
				user.put("Anonymous", true);
				synchronized (server) {
					server.list("accounts").add(user);
				}
			}
			return context(server, user);
		});
		server.route("UserSV.svc/Logout", req -> {
			server.list("sessions").removeIf(s -> String.valueOf(StandInServer.asMap(s).get("SessionID"))
					.equals(req.str("SessionID")));
			return null;
		});
		server.route("UserSV.svc/UpdatePassword", req -> {
			Map<String, Object> user = server.find("accounts", "UserId", req.str("UserId"));
			if (user == null || !user.get("Account").equals(req.str("Account")))
				throw new IllegalArgumentException("用户帐号不存在");
			if (!String.valueOf(user.get("Password")).equals(req.str("OldPassword")))
				throw new IllegalArgumentException("用户密码错误");
			user.put("Password", req.str("NewPassword"));
			return null;
		});
	}

	/** A new session of the user: the context the app keeps while the user is logged in. */
	private static Map<String, Object> context(StandInServer server, Map<String, Object> user) {
		Map<String, Object> c = new LinkedHashMap<>();
		c.put("LoginUserID", user.get("UserId"));
		c.put("LoginUserName", user.get("Name"));
		c.put("LoginUserCode", user.get("Account"));
		c.put("EmployeeId", user.get("EmployeeId"));
		c.put("SessionID", UUID.randomUUID().toString());
		synchronized (server) {
			server.list("sessions").add(new LinkedHashMap<>(c));
		}
		return c;
	}
}
