/*
 * Creates a named playlist seeded with story entries and returns the new playlist's id. The
 * constructor also stores an id, which is never written into the request and is only handed back
 * by getOldPlayListId. getRequestParams writes a flat JSON object with no "arg" wrapper.
 * parseResponse maps the reply to MyCreateExtPlaylistAPI, whose Data string is the new id.
 * AddStoryToExtPlayListAPI reuses that same response type for its own replies.
 */
package com.ixririo.publiccomponent.netapi;

import com.jh.util.GsonUtil;
import com.ixririo.publiccomponent.entity.UpdateStoryEntity;
import com.ixririo.publiccomponent.netbase.BBStoryServerAPI;
import com.ixririo.publiccomponent.netbase.BasicResponse;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateExtPlaylistAPI extends BBStoryServerAPI {

	private static final String CREATE_LIST_PATH = "/Pelmedor.AMP.MVP.SV.PlaylistSV.svc/Create";

	private String mAppId;
	private String mId;
	private String mName;
	private List<UpdateStoryEntity> mStoryEntries;

	/**
	 * 列表创建
	 * 
	 * @param appId
	 * @param name
	 * @param Id
	 * @param storyEntries
	 */
	public CreateExtPlaylistAPI(String appId, String name, String Id,
			List<UpdateStoryEntity> storyEntries) {
		super(CREATE_LIST_PATH);

		mAppId = appId;
		mName = name;
		mId = Id;
		mStoryEntries = storyEntries;

	}

	/**
	 * 返回旧的列表Id
	 * 
	 * @return
	 */
	public String getOldPlayListId() {
		return mId;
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
			arg.put("name", mName);

			StringBuffer sb = new StringBuffer();
			sb.append("{");
			sb.append("\"appId\":");
			sb.append("\"");
			// appId is placed between literal quotes as it is. name is written below without added
			// quotes because JSONObject.quote supplies them along with the escaping, so a name of
			// He said "hi" becomes "He said \"hi\"".
			sb.append(mAppId);
			sb.append("\",");

			sb.append("\"name\":");
			// 列表名由用户输入，需转义
			sb.append(JSONObject.quote(mName));
			sb.append(",");

			sb.append("\"storyEntries\":");
			// The entries are rendered by GsonUtil.format and inserted as a raw JSON value, not as
			// a quoted string.
			sb.append(GsonUtil.format(mStoryEntries));
			sb.append("}");

			requestString = sb.toString();

		} catch (JSONException e) {
			e.printStackTrace();
			// This fallback is reached only if one of the put calls above throws.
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
			response = new MyCreateExtPlaylistAPI(responseAll);
		} catch (JSONException e) {
			e.printStackTrace();
			response = super.parseResponse(responseAll);

		}

		return response;
	}

	public static class MyCreateExtPlaylistAPI extends BasicResponse {
		private String playId;

		public MyCreateExtPlaylistAPI(JSONObject responseAll)
				throws JSONException {
			super(responseAll);

			// Data carries the new playlist id. A missing Data throws JSONException, which sends
			// parseResponse to the base parser.
			playId = responseAll.getString("Data");
		}

		/**
		 * 获取列表Id
		 * 
		 * @return
		 */
		public String getPlayId() {
			return playId;
		}
	}

}
