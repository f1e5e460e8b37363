/*
 * Adds a list of story entries to an existing playlist. The constructor keeps the app id, the
 * playlist id and the entries, and getPlayList hands that playlist id back. getRequestParams
 * writes a flat JSON object by hand, with no "arg" wrapper, and lets GsonUtil.format render the
 * entries. parseResponse reads the reply with the playlist-creation response type from
 * CreateExtPlaylistAPI, so the caller gets Data as a string through getPlayId, or the base
 * parser's result on JSONException.
 */
package com.ixririo.publiccomponent.netapi;

import com.jh.util.GsonUtil;
import com.ixririo.publiccomponent.entity.AppendStoryEntriesToList;
import com.ixririo.publiccomponent.netbase.BBStoryServerAPI;
import com.ixririo.publiccomponent.netbase.BasicResponse;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddStoryToExtPlayListAPI extends BBStoryServerAPI {
	private static final String APPEND_TO_PLAY_LIST_PATH = "/Pelmedor.AMP.MVP.SV.PlaylistSV.svc/AddStory";

	private String mAppId;
	private String mPlaylistId;
	private List<AppendStoryEntriesToList> mStoryEntries;
	
	
	/**
	 * 列表添加故事API
	 * 
	 * @param appId
	 *            应用ID
	 * @param playlistId
	 *            列表ID
	 * @param storyEntries
	 *            要添加的故事
	 */
	public AddStoryToExtPlayListAPI(String appId, String playlistId,
			List<AppendStoryEntriesToList> storyEntries) {
		super(APPEND_TO_PLAY_LIST_PATH);

		mAppId = appId;
		mPlaylistId = playlistId;
		mStoryEntries = storyEntries;
	}

	/**
	 * 返回列表Id
	 * 
	 * @return
	 */
	public String getPlayList() {
		return mPlaylistId;
	}

	/**
	 * 组织请求参数
	 * 
	 * @return 参数字符串
	 */
	@Override 
	protected String getRequestParams() {

		StringBuffer sb = new StringBuffer();

		// The ids are placed between literal quotes as they are. For example, appId "a" and
		// playlistId "p" give {"appId":"a","playlistId":"p","storyEntries":[...]}.
		sb.append("{");
		sb.append("\"appId\":");
		sb.append("\"");
		sb.append(mAppId);
		sb.append("\",");
		sb.append("\"playlistId\":");
		sb.append("\"");
		sb.append(mPlaylistId);
		sb.append("\",");

		sb.append("\"storyEntries\":");
		sb.append(GsonUtil.format(mStoryEntries));
		sb.append("}");

		return sb.toString();
	}

	/**
	 * 获取服务端的立即反馈，默认是返回Ret
	 * 
	 * 需要对这个API做不同处理的话，重写这个方法。
	 * 
	 * @param responseAll
	 * @return
	 */
	@Override
	protected BasicResponse parseResponse(JSONObject responseAll) {
		BasicResponse response;
		try {
			// MyCreateExtPlaylistAPI reads Data as a string and throws JSONException when Data is
			// absent. That exception is the only thing that selects the base parser below.
			response = new CreateExtPlaylistAPI.MyCreateExtPlaylistAPI(
					responseAll);
		} catch (JSONException e) {
			e.printStackTrace();
			response = super.parseResponse(responseAll);
		}

		return response;
	}

	public static class AddStoryToExtPlayListResponse extends BasicResponse {

		private String returnValue;

		public AddStoryToExtPlayListResponse(JSONObject responseAll)
				throws JSONException {
			super(responseAll);

			// Keeps the entire reply, re-serialized by JSONObject.toString, instead of pulling out
			// any one field.
			returnValue = responseAll.toString();
		}

		public String getAppendStoryListReturn() {
			return returnValue;
		}
	}
}
