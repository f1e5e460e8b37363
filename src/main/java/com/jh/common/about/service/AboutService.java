/*
 * Serializes the request through GsonUtil and wraps it under a "req" key. It posts this to the
 * FaceShareUrl address plus the share info method, then unwraps the {IsSuccess, Message, Data}
 * reply. A rejected reply becomes a JHException carrying the server's message.
 */
package com.jh.common.about.service;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jh.common.about.view.ShareReq;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.util.GsonUtil;

/**
 * The about page's server calls.
 */
public class AboutService {

	/**
	 * The app's share text (a GetShareInfoDTO's JSON) from the share info service, or null when
	 * it has none.
	 */
	public String getShareContent(Context context, ShareReq req) throws JHException {
		JsonObject body = new JsonObject();
		body.add("req", GsonUtil.parseMessage(GsonUtil.format(req), JsonElement.class));
		// The configured address is joined directly to the path, so it must end with a slash.
		String answer = ContextDTO.getWebClient().request(AddressConfig.getInstance().getAddress("FaceShareUrl")
				+ "Pelmedor.AMP.App.SV.ShareInfoSV.svc/GetShareInfo", body.toString());
		JsonObject json = JsonParser.parseString(answer).getAsJsonObject();
		if (!json.get("IsSuccess").getAsBoolean()) {
			throw new JHException(json.get("Message").getAsString());
		}
		JsonElement data = json.get("Data");
		// A JSON null Data is treated the same as a missing one.
		return data == null || data.isJsonNull() ? null : data.toString();
	}
}
