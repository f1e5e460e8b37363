/*
 * Fetches the details of a single story. getRequestParams sends a plain object holding appId and
 * storyId, with no "arg" wrapper. parseResponse converts the reply's Data object into a
 * CategoryStoryResponseDTO held by GetStoryResponse. Any JSONException from that step makes it
 * return the base parser's result instead.
 */
package com.ixririo.publiccomponent.netapi;

import com.jh.util.GsonUtil;
import com.ixririo.publiccomponent.entity.CategoryStoryResponseDTO;
import com.ixririo.publiccomponent.netbase.BBStoryServerAPI;
import com.ixririo.publiccomponent.netbase.BasicResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class GetStoryAPI extends BBStoryServerAPI {

	private static final String GET_STORY_PATH = "/Pelmedor.AMP.MVP.SV.StorySV.svc/GetStory";

	private String mAppId;
	private String mStoryId;

	/**
	 * 获取故事详细信息API
	 * 
	 * @param appId 应用ID
	 * @param storyId 故事ID
	 */
	public GetStoryAPI(String appId, String storyId) {
		super(GET_STORY_PATH);

		mAppId = appId;
		mStoryId = storyId;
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
			arg.put("appId", mAppId);
			arg.put("storyId", mStoryId);
			
			// Example: appId "a" and storyId "s" give {"appId":"a","storyId":"s"}. A null field
			// leaves its key out.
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
			response = new GetStoryResponse(responseAll);
		} catch (JSONException e) {
			e.printStackTrace();
			response = super.parseResponse(responseAll);
		}
		
		return response;
	}
	
    public static class GetStoryResponse extends BasicResponse {
        
        private CategoryStoryResponseDTO mStoryExpandDTO;

        public GetStoryResponse(JSONObject responseAll) throws JSONException {
            super(responseAll);
            
            if(responseAll!=null) {
                // getJSONObject throws when Data is missing or is not an object, which routes
                // parseResponse to the base parser. Data is re-serialized to text so that
                // GsonUtil.fromJson can map it.
                mStoryExpandDTO = GsonUtil.fromJson(responseAll.getJSONObject("Data").toString(),
                        CategoryStoryResponseDTO.class);
            }
        }
        
        public CategoryStoryResponseDTO getStory() {
            return mStoryExpandDTO;
        }
    }
}
