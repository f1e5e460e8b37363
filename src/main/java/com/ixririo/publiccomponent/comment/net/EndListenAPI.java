/*
 * Keeps one listen session's values and, when the base class asks for the body, sends them to the
 * EndListen path as a JSON object wrapped under arg.
 */
package com.ixririo.publiccomponent.comment.net;

import com.ixririo.publiccomponent.netbase.BBStoryServerAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 结束收听故事: tells the server that the listener stopped, how long they listened and where.
 */
public class EndListenAPI extends BBStoryServerAPI {
	private static final String END_LISTEN_PATH = "/Pelmedor.AMP.MVP.SV.UserSV.svc/EndListen";
	private String mAppId;
	private String mBeginTime;
	private String mListenerId;
	private int mSeconds;
	private int mStopPosition;
	private String mStoryId;

	public EndListenAPI(String appId, String beginTime, String listenerId, int seconds, int stopPosition,
			String storyId) {
		super(END_LISTEN_PATH);
		mAppId = appId;
		mBeginTime = beginTime;
		mListenerId = listenerId;
		mSeconds = seconds;
		mStopPosition = stopPosition;
		mStoryId = storyId;
	}

	@Override
	protected String getRequestParams() {
		JSONObject jsonArg = new JSONObject();
		try {
			jsonArg.put("AppId", mAppId);
			jsonArg.put("StoryId", mStoryId);
			jsonArg.put("BeginTime", mBeginTime);
			jsonArg.put("ListenerId", mListenerId);
			jsonArg.put("Seconds", mSeconds);
			jsonArg.put("StopPosition", mStopPosition);
			// The wrapping is done by hand: seconds 95 gives a body like
			// {"arg":{...,"Seconds":95,...}}.
			return "{\"arg\":" + jsonArg.toString() + "}";
		} catch (JSONException e) {
			e.printStackTrace();
			// Reached only on a JSON error, and then the base class's body is sent instead; a null
			// string field is simply left out of the object.
			return super.getRequestParams();
		}
	}
}
