/*
 * Runs as a thread that the caller starts. It reads a cached JSON for the app id, or else asks the
 * service once and caches a usable answer, then parses it and posts success or fail to the main
 * thread. The callback must be non-null, because it is called without a check.
 */
package com.jh.common.org;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.util.GsonUtil;

/**
 * Finds the app's owner and creator: from the copy kept in preferences, or else from the share
 * info service (GetAppOwnerType), whose answer is then kept; tells the callback on the main thread.
 */
public class GetOrgAndCreator extends Thread {
	private static final String PREFS = "orgAndCreator";
	private GetOrgAndCreatorCallBack callBack;
	private Handler handler = new Handler(Looper.getMainLooper());

	public GetOrgAndCreator(GetOrgAndCreatorCallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	public void run() {
		String appId = AppSystem.getInstance().getAppId();
		SharedPreferences prefs = AppSystem.getInstance().getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String kept = prefs.getString(appId, null);
		// fromLocal reports whether the cached copy was used, even when that copy later fails to
		// parse.
		boolean local = kept != null;
		AppIdOwnerIdTypeDTO dto = null;
		try {
			if (!local) {
				JsonObject req = new JsonObject();
				req.addProperty("appId", appId);
				JsonObject answer = JsonParser.parseString(ContextDTO.getWebClient().request(
						AddressConfig.getInstance().getAddress("FaceShareUrl")
								+ "Pelmedor.AMP.App.SV.ShareInfoSV.svc/GetAppOwnerType", req.toString()))
						.getAsJsonObject();
				// Example: an answer with a Data object caches only Data; an answer without
				// IsSuccess is taken to be the DTO itself and cached whole; an answer with
				// IsSuccess but no Data object caches nothing, so the next run asks again.
				if (answer.has("Data") && answer.get("Data").isJsonObject()) {
					kept = answer.get("Data").toString();
				} else if (!answer.has("IsSuccess")) {
					kept = answer.toString();
				}
				if (kept != null) {
					prefs.edit().putString(appId, kept).commit();
				}
			}
			dto = kept == null ? null : GsonUtil.parseMessage(kept, AppIdOwnerIdTypeDTO.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		final AppIdOwnerIdTypeDTO result = dto;
		final boolean fromLocal = local;
		handler.post(new Runnable() {
			public void run() {
				// A network error, an unusable answer and a parse failure all end here as fail.
				if (result == null) {
					callBack.fail();
				} else {
					callBack.success(result, result.getCreatorId(), fromLocal);
				}
			}
		});
	}
}
