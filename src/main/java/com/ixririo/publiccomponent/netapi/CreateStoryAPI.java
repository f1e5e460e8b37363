/*
 * Creates a story from a StoryCreateDTO. getRequestParams serializes the whole DTO with
 * GsonUtil.format and wraps it as {"arg":...}, and that path has no error branch. parseResponse
 * reads the new story id from Data into CreateStoryResponse and returns null instead of a response
 * only when construction throws.
 */
package com.ixririo.publiccomponent.netapi;

import com.jh.util.GsonUtil;
import com.ixririo.publiccomponent.entity.StoryCreateDTO;
import com.ixririo.publiccomponent.netbase.BBStoryServerAPI;
import com.ixririo.publiccomponent.netbase.BasicResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateStoryAPI extends BBStoryServerAPI {

	private StoryCreateDTO mStory;

	private static final String RELATIVE_URL = "/Pelmedor.AMP.MVP.SV.StorySV.svc/CreateStory";

	/**
	 * 
	 * 创建故事API
	 * 
	 * @param story
	 *            故事信息
	 */
	public CreateStoryAPI(StoryCreateDTO story) {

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
	 * 获取服务端的立即反馈，默认是返回Ret
	 * 
	 * 需要对这个API做不同处理的话，重写这个方法。
	 * 
	 * @param responseAll
	 * @return
	 */
	@Override
	protected BasicResponse parseResponse(JSONObject responseAll) {
		CreateStoryResponse response;
		try {
			response = new CreateStoryResponse(responseAll);
		} catch (JSONException e) {
			e.printStackTrace();
			// Only the BasicResponse constructor can still throw at this point, because
			// CreateStoryResponse catches a missing Data on its own.
			response = null;
		}

		return response;
	}

	public static class CreateStoryResponse extends BasicResponse {

		private String mStoryId;

		public CreateStoryResponse(JSONObject responseAll) throws JSONException {
			super(responseAll);

			try {
				// A missing Data leaves mStoryId null while the response is still built.
				// getStoryId then returns null instead of the caller receiving an exception.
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
