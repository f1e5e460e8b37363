/*
 * Asks for the picture URLs of one story and returns them as a list of strings. getRequestParams
 * sends appId and storyId as a bare object, and parseResponse copies each entry of the reply's
 * Data array into a GetPictureUrlsResponse, falling back to the superclass result on a JSON error.
 */
package com.ixririo.publiccomponent.comment.net;

import com.ixririo.publiccomponent.netbase.BBStoryServerAPI;
import com.ixririo.publiccomponent.netbase.BasicResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取指定故事的图片url列表
 */
public class GetPictureUrlsAPI extends BBStoryServerAPI {
	private static final String GET_STORY_MEDIA_URL = "/Pelmedor.AMP.MVP.SV.StorySV.svc/GetPictureUrls";

	private String mAppId;
	private String mStoryId;

	public GetPictureUrlsAPI(String appId, String storyId) {
		super(GET_STORY_MEDIA_URL);
		mAppId = appId;
		mStoryId = storyId;
	}

	@Override
	protected String getRequestParams() {
		JSONObject jsonArg = new JSONObject();
		try {
			jsonArg.put("appId", mAppId);
			jsonArg.put("storyId", mStoryId);

			return jsonArg.toString();
		} catch (JSONException e) {
			e.printStackTrace();

			return super.getRequestParams();
		}
	}

	@Override
	protected BasicResponse parseResponse(JSONObject jsonObject) {
		try {
			GetPictureUrlsResponse response = new GetPictureUrlsResponse(
					jsonObject);
			return response;
		} catch (JSONException e) {
			e.printStackTrace();
			return super.parseResponse(jsonObject);
		}
	}

	/**
	 * 封装报文返回数据类
	 */
	public static class GetPictureUrlsResponse extends BasicResponse {
		
		/**
		 * Created empty, so an empty Data array gives an empty list rather than null.
		 */
		private List<String> pictureUrls = new ArrayList<String>();

		public GetPictureUrlsResponse(JSONObject jsonObject) throws JSONException {
			super(jsonObject);

			JSONArray jsonArray = jsonObject.getJSONArray("Data");
			for (int i = 0; i < jsonArray.length(); i++) {
				// getString coerces a non-string entry to text, so a number in Data becomes its
				// string form.
				String item = jsonArray.getString(i);
				pictureUrls.add(item);
			}
		}

		/**
		 * Returns the list itself, so changes made by the caller show up in later calls.
		 */
		public List<String> getPictureUrls() {
			return pictureUrls;
		}
	}
}
