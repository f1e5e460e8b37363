/*
 * Fetches stories that a given reviewer has reviewed, one page at a time. The constructor fixes
 * the app id, the page size, the reviewer id, an integer review type passed through unchanged, and
 * an optional last id. getRequestParams wraps these as {"arg":{...}} and adds LastId only for a
 * later page. GetReviewedStoriesResponse walks the Data array and keeps each element GsonUtil can
 * turn into a CategoryStoryResponseDTO. A JSONException while parsing falls back to the base
 * parser.
 */
package com.ixririo.publiccomponent.netapi;

import android.text.TextUtils;

import com.jh.util.GsonUtil;
import com.ixririo.publiccomponent.entity.CategoryStoryResponseDTO;
import com.ixririo.publiccomponent.netbase.BBStoryServerAPI;
import com.ixririo.publiccomponent.netbase.BasicResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据审核者查找已审核的故事
 */
public class GetReviewedStoriesAPI extends BBStoryServerAPI{
    
    private static final String RELATIVE_URL = "/Pelmedor.AMP.MVP.SV.StorySV.svc/GetReviewedStories";
    
    private String mAppId;
    private int mCount;
    private String mReviewerId;
    private int mReviewType;
    private String mLastId; 
    
    public GetReviewedStoriesAPI(String appId, int count, String reviewerId, int reviewType,
            String lastId) {
        super(RELATIVE_URL);
        mAppId = appId;
        mCount = count;
        mReviewerId = reviewerId;
        mReviewType = reviewType;
        mLastId = lastId;
    }
    
    @Override
    protected String getRequestParams() {
        JSONObject arg = new JSONObject();
        StringBuffer sb = new StringBuffer();
        String requestString;
        
        
        try {
            arg.put("AppId", mAppId);
            arg.put("Count", mCount);
            arg.put("ReviewerId", mReviewerId);
            arg.put("ReviewType", mReviewType);
            
            // TextUtils.isEmpty treats null and "" alike. The first page can therefore be asked
            // for with either value, and both produce an arg object with no LastId key.
            if(!TextUtils.isEmpty(mLastId)) {  //LastId有值时才传，表示请求分页
                arg.put("LastId", mLastId);
            }
            
            sb.append("{\"arg\":");
            // StringBuffer.append(Object) calls arg.toString(), so the result is the same JSON
            // text the sibling APIs append explicitly.
            sb.append(arg);
            sb.append("}");            
            requestString = sb.toString();
            
        }
        catch (JSONException e) {
            e.printStackTrace();
            requestString = super.getRequestParams();
        }
        return requestString;
        
    }
    
    @Override
    protected BasicResponse parseResponse(JSONObject responseAll) {
        BasicResponse response;
        
        try {
            response = new GetReviewedStoriesResponse(responseAll);
        }
        catch (JSONException e) {
            e.printStackTrace();
            response = super.parseResponse(responseAll);
        }
        return response;
    }

    public static class GetReviewedStoriesResponse extends BasicResponse { 
        /**
         * The list is created at its declaration, so the constructor only appends to it. A Data
         * array with no usable elements leaves it empty, not null.
         */
        private List<CategoryStoryResponseDTO> storyList = new ArrayList<CategoryStoryResponseDTO>();
        
        public GetReviewedStoriesResponse(JSONObject responseAll) throws JSONException {
            super(responseAll);
            // A missing Data, or one that is not an array, throws here, and parseResponse then
            // returns the base parser's result.
            JSONArray obj = responseAll.getJSONArray("Data");
            
            //Data字段是故事数组,包含了所有返回的故事信息
            for(int i = 0; i < obj.length(); i++){
                JSONObject jsonObject = obj.getJSONObject(i);
                CategoryStoryResponseDTO storyExpDTO = 
                        GsonUtil.parseMessage(jsonObject.toString(), CategoryStoryResponseDTO.class);                
                // An element for which parseMessage returns null is skipped. For example, a
                // three-element Data with one such entry yields a two-item list.
                if (storyExpDTO!=null) {
                    storyList.add(storyExpDTO);
                }
                
            }
            
        }
        
        public List<CategoryStoryResponseDTO> getStoryList() {
            return storyList;
        }
    }
}
