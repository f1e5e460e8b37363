/*
 * Each public method builds a JSON argument, posts it through the shared web client to the named
 * method under the gold address, and unwraps the reply. A reply is an object with IsSuccess,
 * Message and Data. A false IsSuccess becomes a JHException carrying Message; otherwise Data is
 * turned into the method's return type. The wallet's callers run these methods inside
 * BaseTask.doTask.
 */
package com.pelmedor.gold.service;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.util.GsonUtil;
import com.pelmedor.gold.cash.AccountDTO;
import com.pelmedor.gold.cash.AddAccountDTO;
import com.pelmedor.gold.cash.ApplyWithdrawDTO;

import java.util.List;

/**
 * The wallet's calls to the gold server (the "GoldAddress" of ipfile.xml): a user's gold, bank
 * accounts, transaction password and cash applications.
 */
public class GoldService {

	private static String url(String method) {
		// The method name is appended after the fixed service path, so url("GetUserGold") ends in
		// ".svc/GetUserGold".
		return AddressConfig.getInstance().getAddress("GoldAddress") + "Pelmedor.AMP.Gold.SV.GoldSV.svc/" + method;
	}

	/** Posts {@code arg} to {@code method} and returns the answer's Data; a refusal throws with its message. */
	private JsonElement call(String method, Object arg) throws JHException {
		// GsonUtil serializes the argument to JSON text, which goes out as the request body.
		String answer = ContextDTO.getWebClient().request(url(method), GsonUtil.format(arg));
		JsonObject json = JsonParser.parseString(answer).getAsJsonObject();
		if (!json.get("IsSuccess").getAsBoolean()) {
			throw new JHException(json.get("Message").getAsString());
		}
		return json.get("Data");
	}

	private static JsonObject user(String userId) {
		JsonObject arg = new JsonObject();
		arg.addProperty("userId", userId);
		return arg;
	}

	public long getUserGold(String userId) throws JHException {
		return call("GetUserGold", user(userId)).getAsLong();
	}

	public List<AccountDTO> getAccounts(String userId) throws JHException {
		// Data is written back to JSON text so that GsonUtil can parse it into a list of
		// AccountDTO.
		return GsonUtil.parseList(call("GetAccounts", user(userId)).toString(), AccountDTO.class);
	}

	public AccountDTO addAccount(AddAccountDTO dto) throws JHException {
		return GsonUtil.parseMessage(call("AddAccount", dto).toString(), AccountDTO.class);
	}

	public boolean isHasTransCode(String userId) throws JHException {
		return call("IsHasTransCode", user(userId)).getAsBoolean();
	}

	public void setTransCode(String userId, String code) throws JHException {
		JsonObject arg = user(userId);
		arg.addProperty("code", code);
		call("SetTransCode", arg);
	}

	public void submitApplyWithdraw(String userId, ApplyWithdrawDTO dto, String code) throws JHException {
		// Round-trips the DTO through JSON to get an object with gold, drawer, phone and
		// accountId, then adds userId and code beside those fields.
		JsonObject arg = GsonUtil.parseMessage(GsonUtil.format(dto), JsonObject.class);
		arg.addProperty("userId", userId);
		arg.addProperty("code", code);
		call("SubmitApplyWithdraw", arg);
	}
}
