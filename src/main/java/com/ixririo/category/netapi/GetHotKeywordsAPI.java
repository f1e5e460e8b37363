/*
 * Requests search hot keywords from the GetHotKeywords endpoint for a paging window and an
 * optional app id, and returns them as plain strings. Unlike the category calls, the request body
 * is the flat JSON object itself, not wrapped under an arg key.
 */
package com.ixririo.category.netapi;

import com.ixririo.publiccomponent.netbase.BBStoryServerAPI;
import com.ixririo.publiccomponent.netbase.BasicResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <br>
 * 类描述: 获取搜索热词<br>
 */
public class GetHotKeywordsAPI extends BBStoryServerAPI {
	/**
	 * fromIndex is the offset of the first keyword and count is how many to read. Neither value is
	 * range-checked here.
	 */
	private int fromIndex = 0, count;
	private String appId;
	
	private static final String RELATIVE_URL = "/Pelmedor.AMP.MVP.SV.StorySV.svc/GetHotKeywords";

	/**
	 * @param fromIndex
	 *            起始读取偏移量
	 * @param count
	 *            读取数量
	 */
	public GetHotKeywordsAPI(int fromIndex, int count) {
		super(RELATIVE_URL);
		this.fromIndex = fromIndex;
		this.count = count;
	}
	public GetHotKeywordsAPI(int fromIndex, int count, String appId) {
		super(RELATIVE_URL);
		this.fromIndex = fromIndex;
		this.count = count;
		this.appId = appId;
	}

	@Override
	protected String getRequestParams() {
		String jsonString;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("fromIndex", fromIndex);
			jsonObject.put("count", count);
			// With the two-argument constructor appId is null, and org.json's put then leaves the
			// appId key out.
			jsonObject.put("appId", appId);

			// For example: {"fromIndex":0,"count":10,"appId":"a1"}.
			jsonString = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();

			jsonString = super.getRequestParams();
		}

		return jsonString;
	}

	@Override
	protected BasicResponse parseResponse(JSONObject json) {
		GetHotKeywordsResponse response = null;
		try {
			response = new GetHotKeywordsResponse(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}
	
	public static class GetHotKeywordsResponse extends BasicResponse {

		private List<String> mHotKeywords = new ArrayList<String>();

		public GetHotKeywordsResponse(JSONObject json) throws JSONException {
			super(json);
			// optJSONArray returns null when Data is missing or is not an array. That leaves the
			// keyword list empty instead of throwing.
			JSONArray jsonArray = json.optJSONArray("Data");
			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); i++) {
					// getString turns each element into text.
					mHotKeywords.add(jsonArray.getString(i));
				}
			}
		}

		public List<String> getHotKeywords() {
			return mHotKeywords;
		}
	}
}
