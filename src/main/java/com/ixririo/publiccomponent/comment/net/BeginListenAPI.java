/*
 * Sends the BeginListen request. The constructor passes the service path to BBStoryServerAPI,
 * getRequestParams builds the body, and parseResponse wraps the reply in a BeginListenResponse
 * that keeps its Data string. Each override returns the superclass result if its JSON step throws.
 */
package com.ixririo.publiccomponent.comment.net;

import com.ixririo.publiccomponent.netbase.BBStoryServerAPI;
import com.ixririo.publiccomponent.netbase.BasicResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开始收听故事
 */
public class BeginListenAPI extends BBStoryServerAPI {

	private static final String BEGIN_LISTEN_PATH = "/Pelmedor.AMP.MVP.SV.UserSV.svc/BeginListen";

	private String mAppId;
	private String mStoryId;
	private String mListenerId;

	public BeginListenAPI(String appId,String storyId,String listenerId) {
		super(BEGIN_LISTEN_PATH);

		mAppId = appId;
		mStoryId = storyId;
		mListenerId = listenerId;
	}

	@Override
	protected String getRequestParams() {
		JSONObject jsonArg = new JSONObject();
		try {
			jsonArg.put("AppId",mAppId );
			jsonArg.put("StoryId", mStoryId);
			jsonArg.put("ListenerId", mListenerId);

			StringBuffer sb = new StringBuffer();
			// Wraps the three ids as {"arg":{...}}; for example, ids a, s and l give an arg object
			// with AppId a, StoryId s and ListenerId l.
			sb.append("{\"arg\":").append(jsonArg.toString()).append("}");
			return sb.toString();
		} catch (JSONException e) {
			e.printStackTrace();

			return super.getRequestParams();
		}
	}

	@Override
	protected BasicResponse parseResponse(JSONObject jsonObject) {
		try {
			BeginListenResponse response = new BeginListenResponse(jsonObject);
			return response;
		} catch (JSONException e) {
			e.printStackTrace();
			return super.parseResponse(jsonObject);
		}
	}

	/**
	 * 封装报文返回数据类
	 */
	public static class BeginListenResponse extends BasicResponse {
		private String beginListenTime;

		public BeginListenResponse(JSONObject jsonObject) throws JSONException {
			super(jsonObject);
			// getString throws when Data is absent, and parseResponse then falls back to the base
			// parse.
			beginListenTime = jsonObject.getString("Data");
		}
		public String getUserInfoList() {
			return beginListenTime;
		}

	}
}
