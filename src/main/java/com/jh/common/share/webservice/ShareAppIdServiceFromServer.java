/*
 * One shared instance whose getShareAppId starts a thread and posts the app id to the share info
 * service. When the answer succeeds with a Data object, it writes the two ids into ShareUtil's
 * static fields. An id missing from Data is written as null, replacing any earlier value. An
 * exception is printed and leaves the fields as they were.
 */
package com.jh.common.share.webservice;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.share.ShareUtil;

/**
 * Fetches the app's ids at the social apps (WeChat, Yixin) from the share info service, in the
 * background, into ShareUtil.
 */
public class ShareAppIdServiceFromServer {
	private static ShareAppIdServiceFromServer instance = new ShareAppIdServiceFromServer();

	public static ShareAppIdServiceFromServer getInstance() {
		return instance;
	}

	/**
	 * Returns at once. The ids reach ShareUtil later without a callback, so readers may still see
	 * the old values for a while.
	 */
	public void getShareAppId(Context context) {
		new Thread() {
			@Override
			public void run() {
				try {
					JsonObject req = new JsonObject();
					req.addProperty("appId", AppSystem.getInstance().getAppId());
					JsonObject answer = JsonParser.parseString(ContextDTO.getWebClient().request(
							AddressConfig.getInstance().getAddress("FaceShareUrl")
									+ "Pelmedor.AMP.App.SV.ShareInfoSV.svc/GetShareAppId", req.toString()))
							.getAsJsonObject();
					// Needs both a true IsSuccess and an object in Data; otherwise nothing
					// changes.
					if (answer.get("IsSuccess").getAsBoolean() && answer.get("Data").isJsonObject()) {
						JsonObject ids = answer.getAsJsonObject("Data");
						ShareUtil.wxAppId = ids.has("WeiXinAppId") ? ids.get("WeiXinAppId").getAsString() : null;
						ShareUtil.yxAppId = ids.has("YiXinAppId") ? ids.get("YiXinAppId").getAsString() : null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
