/*
 * Fetches the stories of one playlist. The body is a plain object holding appId and playlistId,
 * with no "arg" wrapper. The reply's Data array is converted element by element into
 * CategoryStoryResponseDTO objects, and any element GsonUtil returns null for is skipped. A
 * JSONException anywhere in that walk discards the partial list, and the base parser's result is
 * returned instead.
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

public class GetCustomPlayListAPI extends BBStoryServerAPI {

	private static final String GET_STORIES_PATH = "/Pelmedor.AMP.MVP.SV.PlaylistSV.svc/GetStories";

	private String mAppId;
	private String mPlaylistId;

	/**
	 * 列表获取故事API
	 * 
	 * @param appId
	 *            应用ID
	 * @param playlistId
	 *            列表ID
	 */
	public GetCustomPlayListAPI(String appId, String playlistId) {
		super(GET_STORIES_PATH);

		mAppId = appId;
		mPlaylistId = playlistId;
	}

	/**
	 * 组织请求参数
	 * 
	 * @return 参数字符串
	 */
	@Override
	protected String getRequestParams() {

		String requestString;

		try {
			JSONObject arg = new JSONObject();

			arg.put("appId", mAppId);
			arg.put("playlistId", mPlaylistId);

			// Example: appId "a" and playlistId "p" give {"appId":"a","playlistId":"p"}. A null
			// playlistId drops that key entirely.
			requestString = arg.toString();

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
			response = new GetCustomPlayListResponse(responseAll);
		} catch (JSONException e) {
			e.printStackTrace();
			response = super.parseResponse(responseAll);
		}

		return response;
	}

	public static class GetCustomPlayListResponse extends BasicResponse {

		private List<CategoryStoryResponseDTO> mediaList;

		public GetCustomPlayListResponse(JSONObject responseAll)
				throws JSONException {
			super(responseAll);

			JSONArray list = responseAll.getJSONArray("Data");
			mediaList = new ArrayList<CategoryStoryResponseDTO>();
			// An empty Data array gives an empty list, not null. Every element must be an object,
			// because getJSONObject throws on any other kind of element and fails the whole
			// response.
			for (int i = 0; i < list.length(); i++) {
				JSONObject obj = list.getJSONObject(i);
				CategoryStoryResponseDTO media = GsonUtil.parseMessage(
						obj.toString(), CategoryStoryResponseDTO.class);
				if (media != null) {
					mediaList.add(media);
				}
			}

		}

		/**
		 * 返回列表数据
		 * 
		 * @return
		 */
		public List<CategoryStoryResponseDTO> getCustomPlayList() {
			// Returns the response's own list object, so changes a caller makes to it are visible
			// through this response.
			return mediaList;
		}

	}
}
