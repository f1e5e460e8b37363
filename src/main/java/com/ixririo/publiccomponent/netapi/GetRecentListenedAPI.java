/*
 * Fetches one page of recently listened stories. getRequestParams sends
 * {"arg":{"AppId":...,"Count":...,"LastId":...}}. parseResponse converts the reply's Data array
 * into CategoryStoryResponseDTO items held by GetRecentListenedResponse, and falls back to the
 * base parser when the array cannot be read. Paging is driven by the caller: it passes the last id
 * of the previous page back in as lastId.
 */
package com.ixririo.publiccomponent.netapi;

import com.jh.util.GsonUtil;
import com.ixririo.publiccomponent.entity.CategoryStoryResponseDTO;
import com.ixririo.publiccomponent.netbase.BBStoryServerAPI;
import com.ixririo.publiccomponent.netbase.BasicResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetRecentListenedAPI extends BBStoryServerAPI {

	private static final String RECENT_LISTENED_PATH = "/Pelmedor.AMP.MVP.SV.StorySV.svc/GetRecentListened";

	private String mAppId;
	private int mCount;
	private String mLastId;

	/**
	 * 获取最近故事列表API
	 * 
	 * @param appId
	 *            应用ID
	 * @param count
	 *            故事数量
	 * @param lastId
	 *            上一页最后一条的ID
	 */
	public GetRecentListenedAPI(String appId, int count, String lastId) {
		super(RECENT_LISTENED_PATH);

		mAppId = appId;
		mCount = count;
		mLastId = lastId;
	}

	/**
	 * 组织请求参数
	 * 
	 * @return 参数字符串
	 */
	@Override
	protected String getRequestParams() {
		JSONObject arg = new JSONObject();
		String requestString;

		try {
			arg.put("AppId", mAppId);
			arg.put("Count", mCount);
			// LastId is put unconditionally. A null lastId still leaves the key out, because put
			// with null stores nothing, but an empty string is sent as is.
			arg.put("LastId", mLastId);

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

	/**
	 * 
	 * 获取服务端的立即反馈，默认是返回Ret
	 * 
	 * 需要对这个API做不同处理的话，重写这个方法。
	 * 
	 * @param responseAll
	 * 
	 * @return
	 */
	@Override
	protected BasicResponse parseResponse(JSONObject responseAll) {
		BasicResponse response;
		try {
			response = new GetRecentListenedResponse(responseAll);
		} catch (JSONException e) {
			e.printStackTrace();
			response = super.parseResponse(responseAll);
		}

		return response;
	}

	public static class GetRecentListenedResponse extends BasicResponse {

		private List<CategoryStoryResponseDTO> recentListenedList;

		public GetRecentListenedResponse(JSONObject responseAll)
				throws JSONException {
			super(responseAll);

			// getJSONArray throws when Data is missing or is not an array, and parseResponse then
			// returns the base parser's result.
			JSONArray list = responseAll.getJSONArray("Data");
			recentListenedList = new ArrayList<CategoryStoryResponseDTO>();
			for (int i = 0; i < list.length(); i++) {
				JSONObject obj = list.getJSONObject(i);
				CategoryStoryResponseDTO listenedList = GsonUtil.parseMessage(
						obj.toString(), CategoryStoryResponseDTO.class);
				// Each parsed element is appended in array order with no filtering, so the list
				// keeps the server's ordering and its size equals the array's length. An empty
				// array gives an empty list.
				recentListenedList.add(listenedList);
			}

		}

		public List<CategoryStoryResponseDTO> getRecentListenedList() {
			return recentListenedList;
		}
	}
}
