/*
 * Runs a story query against the QueryStories endpoint. The whole QueryConditionDTO is serialized
 * by GsonUtil and wrapped under an arg key. The reply's Data array becomes a list of
 * SRStoryResponseDTO, and a parse failure falls back to the base class's response.
 */
package com.ixririo.category.netapi;

import com.jh.util.GsonUtil;
import com.ixririo.category.entity.QueryConditionDTO;
import com.ixririo.publiccomponent.entity.SRStoryResponseDTO;
import com.ixririo.publiccomponent.netbase.BBStoryServerAPI;
import com.ixririo.publiccomponent.netbase.BasicResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <br>
 * 类描述: 故事查询接口<br>
 */
public class QueryStoriesAPI extends BBStoryServerAPI {
	private QueryConditionDTO mQueryCondition;
	
	private static final String RELATIVE_URL = "/Pelmedor.AMP.MVP.SV.StorySV.svc/QueryStories";

	/**
	 * 
	 * 功能简述:构造函数<br>
	 * 
	 * @param queryCondition
	 *            故事查询条件
	 */
	public QueryStoriesAPI(QueryConditionDTO queryCondition) {
		super(RELATIVE_URL);
		mQueryCondition = queryCondition;
	}

	@Override
	protected String getRequestParams() {
		StringBuffer sb = new StringBuffer();
		// Building this body uses no org.json calls, so there is no fallback to the base class's
		// body.
		sb.append("{\"arg\":").append(GsonUtil.format(mQueryCondition)).append("}");
		
		return sb.toString();
	}

	@Override
	protected BasicResponse parseResponse(JSONObject json) {
		BasicResponse response = null;
		try {
			response = new QueryStoryResponse(json);
		} catch (JSONException e) {
			e.printStackTrace();
			// The caller then gets a plain BasicResponse and must check its type before casting to
			// QueryStoryResponse.
			response = super.parseResponse(json);
		}
		return response;
	}

	/**
	 * <br>
	 * 类描述:故事查询接口的返回数据封装<br>
	 */
	public static class QueryStoryResponse extends BasicResponse {
		private List<SRStoryResponseDTO> queryStoriesList = new ArrayList<SRStoryResponseDTO>();

		public QueryStoryResponse(JSONObject json) throws JSONException {
			super(json);
			// A missing Data array throws here and sends parsing down the fallback path in
			// parseResponse.
			JSONArray jsonArray = json.getJSONArray("Data");
			for (int i = 0; i < jsonArray.length(); i++) {
				// getJSONObject throws for any element that is not an object, which fails the
				// whole response.
				SRStoryResponseDTO storyinfo = GsonUtil.parseMessage(
						jsonArray.getJSONObject(i).toString(),
						SRStoryResponseDTO.class);
				// Null results from GsonUtil are dropped, so the list can be shorter than Data.
				if (storyinfo != null) {
					queryStoriesList.add(storyinfo);
				}
			}
		}

		/**
		 * 功能简述:查询到的故事列表<br>
		 */
		public List<SRStoryResponseDTO> getQueryStoriesList() {
			return queryStoriesList;
		}

	}
}
