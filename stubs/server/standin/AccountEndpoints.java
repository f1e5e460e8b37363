package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Stand-in server endpoints of accounts and the chat platform's core: register, login, passwords. */
final class AccountEndpoints {
	private AccountEndpoints() {
	}

	static void register(StandInServer server) {
		registerOrg(server);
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

	/** The org's endpoints: the org login, the checks of the user, its users and departments. */
	private static void registerOrg(StandInServer server) {
		server.route("OrgSV.svc/OrgLogin", req -> {
			Map<String, Object> user = server.find("accounts", "UserId", req.str("UserId"));
			if (user == null) throw new IllegalArgumentException("用户帐号不存在");
			if (user.get("EmployeeId") == null || !orgId(server).equals(req.str("OrgId")))
				throw new IllegalArgumentException("您不是该组织的用户");
			return context(server, user);
		});
		server.route("OrgSV.svc/IsCustomerNPC", req -> {
			Map<String, Object> user = server.find("accounts", "UserId", req.str("UserId"));
			return user != null && Boolean.TRUE.equals(user.get("IsNPC"));
		});
		server.route("OrgSV.svc/CheckEmployeeManage", req -> {
			Map<String, Object> user = server.find("accounts", "EmployeeId", req.str("EmployeeId"));
			if (user == null) throw new IllegalArgumentException("您还不是该组织的员工");
			return orgUser(user);
		});
		server.route("OrgSV.svc/GetUserList", req -> {
			List<Object> users = new ArrayList<>();
			for (Object o : server.list("accounts")) {
				Map<String, Object> user = StandInServer.asMap(o);
				if (user.get("EmployeeId") != null) {
					Map<String, Object> u = orgUser(user);
					u.put("realName", user.get("Name"));
					u.put("IsEnable", true);
					users.add(u);
				}
			}
			return users;
		});
		server.route("OrgSV.svc/GetDeptList", req -> server.list("depts"));
		server.route("OrgSV.svc/GetAllowApplyStatus", req -> {
			Map<String, Object> status = new LinkedHashMap<>();
			status.put("Permit", true);
			status.put("CheckType", true);
			return status;
		});
	}

	static String orgId(StandInServer server) {
		return String.valueOf(StandInServer.asMap(server.data.get("org")).get("orgId"));
	}

	/** The user as the org knows it. */
	private static Map<String, Object> orgUser(Map<String, Object> user) {
		Map<String, Object> u = new LinkedHashMap<>();
		u.put("userId", user.get("UserId"));
		u.put("employeeId", user.get("EmployeeId"));
		u.put("name", user.get("Name"));
		u.put("loginAccount", user.get("Account"));
		u.put("email", user.get("Email"));
		u.put("telPhone", user.get("Account"));
		u.put("deptId", user.get("DeptId"));
		u.put("deptName", user.get("DeptName"));
		u.put("positionId", "");
		u.put("positionName", user.get("PositionName"));
		u.put("hasAddEmployee", Boolean.TRUE.equals(user.get("HasAddEmployee")));
		return u;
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
