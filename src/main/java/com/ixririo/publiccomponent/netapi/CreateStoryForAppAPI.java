/*
 * Creates a story from a CreateStoryReqDTO through the EnterpriseSV path. The body is the DTO
 * serialized by GsonUtil.format and wrapped as {"arg":...}. The reply's Data string becomes the
 * story id in CreateStoryResponse. parseResponse returns null only when building that response
 * throws.
 */
package com.ixririo.publiccomponent.netapi;

import com.jh.util.GsonUtil;
import com.ixririo.publiccomponent.entity.CreateStoryReqDTO;
import com.ixririo.publiccomponent.netbase.BBStoryServerAPI;
import com.ixririo.publiccomponent.netbase.BasicResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateStoryForAppAPI extends BBStoryServerAPI {

	private CreateStoryReqDTO mStory;

	private static final String RELATIVE_URL = "/Pelmedor.AMP.MVP.SV.EnterpriseSV.svc/CreateStory";

	/**
	 * 
	 * 创建故事API
	 * 
	 * @param story
	 *            故事信息
	 */
	public CreateStoryForAppAPI(CreateStoryReqDTO story) {

		super(RELATIVE_URL);

		mStory = story;
	}

	/**
	 * 组织请求参数
	 * 
	 * @return 参数字符串
	 */
	@Override
	protected String getRequestParams() {

		StringBuffer sb = new StringBuffer();
		sb.append("{\"arg\":");
		sb.append(GsonUtil.format(mStory));
		sb.append("}");
		return sb.toString();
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
		CreateStoryResponse response;
		try {
			response = new CreateStoryResponse(responseAll);
		} catch (JSONException e) {
			e.printStackTrace();
			// CreateStoryResponse handles a missing Data itself, so reaching this branch means the
			// BasicResponse constructor threw.
			response = null;
		}

		return response;
	}

	public static class CreateStoryResponse extends BasicResponse {

		private String mStoryId;

		public CreateStoryResponse(JSONObject responseAll) throws JSONException {
			super(responseAll);

			try {
				// When Data is absent, the exception is printed and swallowed, so the response
				// exists but getStoryId returns null.
				mStoryId = responseAll.getString("Data");

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		public String getStoryId() {
			return mStoryId;
		}

	}

}
