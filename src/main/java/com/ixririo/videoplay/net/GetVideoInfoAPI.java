/*
 * Asks the GetVideoInfo endpoint about one story, identified by app ID, an optional category ID
 * and the story ID. The reply's Data object holds a list of story IDs and a list of URLs.
 * getRequestParams builds the wrapped "arg" JSON and logs it, and parseResponse builds a
 * GetVideoInfoResponse. When that throws JSONException, parseResponse falls back to the base
 * parser.
 */
package com.ixririo.videoplay.net;

import android.text.TextUtils;

import com.jh.common.app.application.AppSystem;
import com.ixririo.publiccomponent.netbase.BBStoryServerAPI;
import com.ixririo.publiccomponent.netbase.BasicResponse;
import com.ixririo.publiccomponent.video.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetVideoInfoAPI extends BBStoryServerAPI {

    private static final String GET_VIDEO_INFO_PATH = "/Pelmedor.AMP.MVP.SV.VideoSV.svc/GetVideoInfo";

    /**
     * 当前应用ID
     */
    private String mAppId = AppSystem.getInstance().getAppId();
    /**
     * 分类ID
     */
    private String mCategoryId;

    /**
     * 视频ID
     */
    private String mStoryId;

    /**
     * Uses the app ID from AppSystem set by the field initializer.
     */
    public GetVideoInfoAPI(String categoryId , String storyId) {
        super(GET_VIDEO_INFO_PATH);
        this.mCategoryId= categoryId;
        this.mStoryId = storyId;
    }

    /**
     * 带appid的构造
     */
    public GetVideoInfoAPI(String appId, String categoryId, String storyId) {
        super(GET_VIDEO_INFO_PATH);
        this.mAppId = appId;
        this.mCategoryId= categoryId;
        this.mStoryId = storyId;
    }

    @Override
    protected String getRequestParams() {
        StringBuffer params = new StringBuffer();
        JSONObject arg = new JSONObject();
        try {
            arg.put("AppId", mAppId);
            // CategoryId is left out entirely when null or empty, rather than sent as an empty
            // string.
            if(!TextUtils.isEmpty(mCategoryId)){
                arg.put("CategoryId", mCategoryId);
            }
            arg.put("StoryId", mStoryId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Example: app ID "x", no category and story "s1" give
        // {"arg":{"AppId":"x","StoryId":"s1"}}, key order aside.
        params.append("{\"arg\":").append(arg.toString()).append("}");
        String request = params.toString();
        Logger.d("Tag","request:" + request);
        return request;
    }

    @Override
    protected BasicResponse parseResponse(JSONObject jsonObject) {
        try {
            return new GetVideoInfoResponse(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached when Data, StoryIdList or UrlList is missing or has the wrong JSON type.
        return super.parseResponse(jsonObject);
    }

    public static class GetVideoInfoResponse extends BasicResponse {

        private List<String> mStoryIdList;
        private List<String> mUrlList;

        public GetVideoInfoResponse(JSONObject jsonObject) throws JSONException {
            super(jsonObject);
            if(jsonObject != null){
                Logger.d("Tag","json:" + jsonObject);
                // getJSONObject throws JSONException instead of returning null when "Data" is
                // missing, so that case leaves through the exception.
                JSONObject jsonData = jsonObject.getJSONObject("Data");
                mStoryIdList = new ArrayList<>();
                mUrlList = new ArrayList<>();
                if(jsonData != null){
                    JSONArray storyIdArray = jsonData.getJSONArray("StoryIdList");
                    for(int i = 0; i < storyIdArray.length() ; i ++){
                        mStoryIdList.add(storyIdArray.getString(i));

                    }
                    // Filled separately from StoryIdList, so the two lists have equal length only
                    // when the server sends them that way.
                    JSONArray urlArray = jsonData.getJSONArray("UrlList");
                    for(int i = 0; i < urlArray.length() ; i ++){
                        mUrlList.add(urlArray.getString(i));
                    }
                }

            }
        }

        /**
         * Returns null when the response was built from a null JSON object.
         */
        public List<String> getStoryIdList(){
            return mStoryIdList;
        }

        public List<String> getUrlList(){
            return mUrlList;
        }

    }
}
