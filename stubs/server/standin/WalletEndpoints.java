package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in server endpoints of the wallet (it pays nothing out): each user's gold ("gold"), bank
 * accounts ("bankAccounts"), transaction password ("transCodes") and cash applications ("cashApplies").
 */
final class WalletEndpoints {
	private WalletEndpoints() {
	}

	static void register(StandInServer server) {
		server.route("GoldSV.svc/GetUserGold", req -> gold(server, req.str("userId")));
		server.route("GoldSV.svc/GetAccounts", req -> {
			List<Object> out = new ArrayList<>();
			for (Object o : server.list("bankAccounts"))
				if (String.valueOf(StandInServer.asMap(o).get("userId")).equals(req.str("userId"))) out.add(account(StandInServer.asMap(o)));
			return out;
		});
		server.route("GoldSV.svc/AddAccount", req -> {
			String number = req.str("acntNumber");
			if (blank(req.str("userId")) || blank(req.str("bank")) || blank(req.str("acntName")))
				throw new IllegalArgumentException("账户信息不完整");
			if (number == null || !number.matches("\\d{12,19}")) throw new IllegalArgumentException("账号须为12到19位数字");
			Map<String, Object> a = new LinkedHashMap<>();
			a.put("id", UUID.randomUUID().toString());
			a.put("userId", req.str("userId"));
			a.put("bank", req.str("bank"));
			a.put("acntName", req.str("acntName"));
			a.put("acntNumber", number);
			a.put("type", req.get("type"));
			server.list("bankAccounts").add(a);
			return account(a);
		});
		server.route("GoldSV.svc/IsHasTransCode", req -> server.find("transCodes", "userId", req.str("userId")) != null);
		server.route("GoldSV.svc/SetTransCode", req -> {
			String code = req.str("code");
			if (blank(req.str("userId")) || code == null || !code.matches("\\d{6}")) throw new IllegalArgumentException("交易密码须为6位数字");
			if (server.find("transCodes", "userId", req.str("userId")) != null) throw new IllegalArgumentException("交易密码已设置");
			Map<String, Object> t = new LinkedHashMap<>();
			t.put("userId", req.str("userId"));
			t.put("code", code);
			server.list("transCodes").add(t);
			return true;
		});
		server.route("GoldSV.svc/SubmitApplyWithdraw", req -> {
			String userId = req.str("userId");
			Map<String, Object> t = server.find("transCodes", "userId", userId);
			if (t == null || !t.get("code").equals(req.str("code"))) throw new IllegalArgumentException("交易密码错误");
			Map<String, Object> account = server.find("bankAccounts", "id", req.str("accountId"));
			if (account == null || !userId.equals(account.get("userId"))) throw new IllegalArgumentException("提现账号不存在");
			long want = ((Number) req.get("gold")).longValue();
			Map<String, Object> balance = server.find("gold", "userId", userId);
			long have = balance == null ? 0 : ((Number) balance.get("gold")).longValue();
			if (want < 1000 || want > have) throw new IllegalArgumentException("金币不足");
			balance.put("gold", have - want);
			Map<String, Object> apply = new LinkedHashMap<>();
			apply.put("id", UUID.randomUUID().toString());
			apply.put("userId", userId);
			apply.put("accountId", account.get("id"));
			apply.put("gold", want);
			apply.put("drawer", req.str("drawer"));
			apply.put("phone", req.str("phone"));
			server.list("cashApplies").add(apply);
			return apply.get("id");
		});
	}

	private static Object gold(StandInServer server, String userId) {
		Map<String, Object> g = server.find("gold", "userId", userId);
		return g == null ? 0L : g.get("gold");
	}

	/** An account as the app lists it: M_Item1 its id, M_Item2 the bank and the number's tail, M_Item3 the holder. */
	private static Map<String, Object> account(Map<String, Object> a) {
		String number = String.valueOf(a.get("acntNumber"));
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("M_Item1", a.get("id"));
		m.put("M_Item2", a.get("bank") + "尾号" + number.substring(number.length() - 4));
		m.put("M_Item3", a.get("acntName"));
		return m;
	}

	private static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}
}
