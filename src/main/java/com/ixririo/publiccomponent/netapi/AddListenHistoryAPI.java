/*
 * Sends one listening-history record to the history endpoint and reads back the id the server
 * assigns to it. The constructor fixes all six values. getRequestParams wraps them as an object
 * under an "arg" key, and parseResponse turns the reply into MyAddListenHistoryAPI, whose
 * getPlayId returns the reply's Data string. When either method hits a JSONException, the base
 * class's version of that method supplies the result instead.
 */
package com.ixririo.publiccomponent.netapi;

import com.ixririo.publiccomponent.netbase.BBStoryServerAPI;
import com.ixririo.publiccomponent.netbase.BasicResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class AddListenHistoryAPI extends BBStoryServerAPI {

	private static final String ADD_LISTEN_HISTORY_PATH = "/Pelmedor.AMP.MVP.SV.UserSV.svc/AddListenHistory";

	private String mAppId;
	private String mBeginTime;
	private String mListenerId;
	private int mSeconds;
	private int mStopPosition;
	private String mStoryId;

	/**
	 * 添加收听历史
	 * 
	 * @param appId
	 *            应用ID
	 * @param beginTime
	 *            开始时间(收听时间)
	 * @param listenerId
	 *            收听者ID(UserID)
	 * @param seconds
	 *            收听时长
	 * @param stopPosition
	 *            停止位置
	 * @param storyId
	 *            故事ID
	 */
	public AddListenHistoryAPI(String appId, String beginTime,
			String listenerId, int seconds, int stopPosition, String storyId) {
		super(ADD_LISTEN_HISTORY_PATH);

		mAppId = appId;
		mBeginTime = beginTime;
		mListenerId = listenerId;
		mSeconds = seconds;
		mStopPosition = stopPosition;
		mStoryId = storyId;
	}

	@Override
	protected String getRequestParams() {
		JSONObject arg = new JSONObject();
		String requestString;

		try {
			// A null string field is left out of arg rather than sent as null, because
			// JSONObject.put with a null value stores nothing for that key.
			arg.put("AppId", mAppId);
			arg.put("StoryId", mStoryId);
			arg.put("BeginTime", mBeginTime);
			arg.put("ListenerId", mListenerId);
			arg.put("Seconds", mSeconds);
			arg.put("StopPosition", mStopPosition);

			// The fields sit one level down, for example
			// {"arg":{"AppId":"a","StoryId":"s","Seconds":30,"StopPosition":120,...}}. Seconds and
			// StopPosition go out as JSON numbers and the other four as strings.
			StringBuffer sb = new StringBuffer();
			sb.append("{\"arg\":");
			sb.append(arg.toString());
			sb.append("}");
			requestString = sb.toString();

		} catch (JSONException e) {
			e.printStackTrace();
			requestString = super.getRequestParams();
		}

		return requestString;
	}

	@Override
	protected BasicResponse parseResponse(JSONObject responseAll) {
		BasicResponse response;
		try {
			// The constructor throws JSONException when the reply has no readable Data value, and
			// that is what routes parsing to the base class here.
			response = new MyAddListenHistoryAPI(responseAll);
		} catch (JSONException e) {
			e.printStackTrace();
			response = super.parseResponse(responseAll);
		}

		return response;
	}

	public static class MyAddListenHistoryAPI extends BasicResponse {
		private String addHistoryId;

		public MyAddListenHistoryAPI(JSONObject responseAll)
				throws JSONException {
			super(responseAll);

			addHistoryId = responseAll.getString("Data");

		}

		public String getPlayId() {
			return addHistoryId;
		}

	}
}
