package standin;

import java.util.LinkedHashMap;
import java.util.Map;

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
