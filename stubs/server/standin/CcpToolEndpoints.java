package standin;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Stand-in server endpoints of the chat platform's tools and org membership. */
final class CcpToolEndpoints {
	private CcpToolEndpoints() {
	}

	static void register(StandInServer server) {
		// The app's newest version, compared with the one the app says it has.
		server.route("VersionSV.svc/GetVersion", req -> {
			Map<String, Object> latest = server.find("appVersions", "AppId", req.str("AppId"));
			if (latest == null) throw new IllegalArgumentException("没有该应用的版本信息");
			Map<String, Object> v = new LinkedHashMap<>(latest);
			v.put("IsNew", newer(String.valueOf(latest.get("VersionName")), req.str("VersionName")));
			return v;
		});
		server.route("ShareInfoSV.svc/GetShareInfo", req -> server.find("shareInfos", "AppId", req.str("AppId")));
		registerOrg(server);
	}

	/** Joining the org: who an account is, whether it is a member, its name, the org's administrators, the join. */
	private static void registerOrg(StandInServer server) {
		server.route("OrgSV.svc/CheckAccount", req -> {
			Map<String, Object> user = server.find("accounts", "Account", req.str("phone"));
			if (user == null) user = server.find("accounts", "Email", req.str("phone"));
			return user == null ? null : user.get("UserId");
		});
		server.route("OrgSV.svc/CheckOrgUserStatus", req -> {
			Map<String, Object> user = server.find("accounts", "UserId", req.str("UserId"));
			if (user == null || user.get("EmployeeId") == null || !AccountEndpoints.orgId(server).equals(req.str("OrgId")))
				throw new IllegalArgumentException("不是该组织的用户");
			return true;
		});
		server.route("OrgSV.svc/GetUserInfo", req -> {
			Map<String, Object> user = server.find("accounts", "UserId", req.str("userId"));
			if (user == null) throw new IllegalArgumentException("用户不存在");
			StandInServer.WholeAnswer u = new StandInServer.WholeAnswer();
			u.put("UserId", user.get("UserId"));
			u.put("Name", user.get("Name"));
			u.put("HeadIcon", user.get("HeaderIcon"));
			return u;
		});
		// A bare list of the administrators' user ids.
		server.rawRoute("OrgSV.svc/GetAdministrator", ex -> {
			List<Object> admins = new ArrayList<>();
			for (Object o : server.list("accounts"))
				if (Boolean.TRUE.equals(StandInServer.asMap(o).get("HasAddEmployee"))) admins.add(StandInServer.asMap(o).get("UserId"));
			byte[] bytes = StandInServer.Json.write(admins).getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			ex.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(bytes);
			}
		});
		// The user becomes an employee of the org, in the department chosen.
		server.route("OrgSV.svc/JoinOrgDept", req -> {
			Map<String, Object> user = server.find("accounts", "UserId", req.str("UserId"));
			if (user == null) throw new IllegalArgumentException("用户不存在");
			if (!AccountEndpoints.orgId(server).equals(req.str("OrgId"))) throw new IllegalArgumentException("组织不存在");
			if (user.get("EmployeeId") == null) user.put("EmployeeId", UUID.randomUUID().toString());
			user.put("DeptId", req.str("DeptId"));
			Map<String, Object> dept = server.find("depts", "deptId", req.str("DeptId"));
			user.put("DeptName", dept == null ? "" : dept.get("deptName"));
			return null;
		});
	}

	/** Whether dotted version a is later than b (none is earliest). */
	static boolean newer(String a, String b) {
		String[] x = a.split("\\."), y = b == null ? new String[0] : b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? Integer.parseInt(x[i]) : 0, q = i < y.length ? Integer.parseInt(y[i]) : 0;
			if (p != q) return p > q;
		}
		return false;
	}
}
