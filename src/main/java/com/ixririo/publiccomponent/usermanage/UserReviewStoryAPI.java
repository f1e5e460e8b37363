/*
 * Builds and parses the ReviewStory request, which sends either one story review or a batch of
 * them. In getRequestParams a non-empty list wins: each entry becomes an object in a JSON array
 * under arg. Otherwise the single type, story id and app id become one object. parseResponse wraps
 * the whole reply so its raw text can be read back.
 */
package com.ixririo.publiccomponent.usermanage;

import com.ixririo.publiccomponent.entity.StoryReviewDTO;
import com.ixririo.publiccomponent.netbase.BBStoryServerAPI;
import com.ixririo.publiccomponent.netbase.BasicResponse;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserReviewStoryAPI extends BBStoryServerAPI {

	private static final String RELATIVE_URL = "/Pelmedor.AMP.MVP.SV.UserSV.svc/ReviewStory";

	private String mType;
	private String mStoryId;
	private String mAppId;
	private List<StoryReviewDTO> stories;

	public UserReviewStoryAPI(List<StoryReviewDTO> stories) {
		super(RELATIVE_URL);
		this.stories = stories;
	}

	public UserReviewStoryAPI(String type, String storyId, String appId) {
		super(RELATIVE_URL);
		this.mType = type;
		this.mStoryId = storyId;
		this.mAppId = appId;
	}

	@Override
	protected String getRequestParams() {
		StringBuffer arg = new StringBuffer();
		try {
			// A null or empty list falls back to the single-story fields, which stay null when the
			// list constructor was used. Example: two reviews produce {"arg":[{...},{...}]}, while
			// the three-string constructor produces {"arg":{...}}.
			if (stories == null || stories.size() == 0) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("Type", mType);
				jsonObject.put("StoryId", mStoryId);
				jsonObject.put("AppId", mAppId);
				arg.append("{\"arg\":").append(jsonObject.toString()).append("}");
			} else {
				JSONArray jsonArray = new JSONArray();
				for (int i = 0; i < stories.size(); i++) {
					JSONObject jo = new JSONObject();
					jo.put("Type", stories.get(i).getType());
					jo.put("StoryId", stories.get(i).getStoryId());
					jo.put("AppId", stories.get(i).getAppId());
					jsonArray.put(jo);
				}
				arg.append("{\"arg\":"+ jsonArray.toString() + "}");
			}

		} catch (JSONException e) {
			
			// Both branches append only after every put succeeds, so on a JSON error this method
			// returns an empty string.
			e.printStackTrace();
		}
		return arg.toString();
	}

	@Override
	protected BasicResponse parseResponse(JSONObject jsonObj) {
		try {
			return new MyUserReviewStoryAPI(jsonObj);
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		return super.parseResponse(jsonObj);
	}

	public static class MyUserReviewStoryAPI extends BasicResponse {

		private String returnValue;

		public MyUserReviewStoryAPI(JSONObject jsonObject) throws JSONException {
			super(jsonObject);
			// Keeps the entire reply object as text, not only a data field.
			this.returnValue = jsonObject.toString();
		}
		
		public String getUserReviewStoryValue(){
			return returnValue;
		}
	}
}
