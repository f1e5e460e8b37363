/*
 * Builds the request for the video service's GetVideoDownLoadUrl endpoint and turns its reply into
 * a list of VideoDownloadDTO objects. The endpoint path goes to the base API class.
 * getRequestParams wraps AppId, the story ID array and the bitrate type in an "arg" object.
 * parseResponse builds a GetVideoDownLoadUrlResponse from the returned JSON and falls back to the
 * base parser when that throws JSONException.
 */
package com.ixririo.videoplay.net;

import com.jh.common.app.application.AppSystem;
import com.jh.util.GsonUtil;
import com.ixririo.publiccomponent.netbase.BBStoryServerAPI;
import com.ixririo.publiccomponent.netbase.BasicResponse;
import com.ixririo.videoplay.entity.VideoDownloadDTO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetVideoDownLoadUrlAPI extends BBStoryServerAPI {

    private static final String GET_VIDEO_DOWNLOAD_URL = "/Pelmedor.AMP.MVP.SV.VideoSV.svc/GetVideoDownLoadUrl";

    /**
     * 当前应用ID
     */
    private String mAppId = AppSystem.getInstance().getAppId();

    /**
     * 视频ID
     */
    private final String[] mStoryIdList;

    /**
     * 视频清晰度类型
     */
    private final int mVideoBitrateType;

    /**
     * 带appid的构造
     */
    public GetVideoDownLoadUrlAPI(String appId, String[] storyIdList, int videoBitrateType) {
        super(GET_VIDEO_DOWNLOAD_URL);
        this.mAppId = appId;
        this.mStoryIdList = storyIdList;
        this.mVideoBitrateType = videoBitrateType;
    }

    /**
     * Keeps the app ID taken from AppSystem in the field initializer.
     */
    public GetVideoDownLoadUrlAPI(String[] storyIdList, int videoBitrateType) {
        super(GET_VIDEO_DOWNLOAD_URL);
        this.mStoryIdList = storyIdList;
        this.mVideoBitrateType = videoBitrateType;
    }

    @Override
    protected String getRequestParams() {
        StringBuffer params = new StringBuffer();
        JSONObject arg = new JSONObject();
        try {
            arg.put("AppId", mAppId);
            JSONArray list = new JSONArray();
            // IDs are added in array order; a null storyIdList throws NullPointerException, which
            // the JSONException catch does not handle.
            for (int i = 0; i < mStoryIdList.length; i++) {
                list.put(mStoryIdList[i]);
            }
            arg.put("StoryIdList", list);
            arg.put("VideoBitrateType", mVideoBitrateType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Example: IDs {"a","b"} with bitrate type 2 give
        // {"arg":{"AppId":...,"StoryIdList":["a","b"],"VideoBitrateType":2}}, though org.json may
        // order the keys differently.
        params.append("{\"arg\":").append(arg.toString()).append("}");
        String request = params.toString();
        return request;
    }

    @Override
    protected BasicResponse parseResponse(JSONObject jsonObject) {
        try {
            return new GetVideoDownLoadUrlResponse(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached when the response constructor throws, for instance when "Data" is missing or is
        // not an array.
        return super.parseResponse(jsonObject);
    }

    public static class GetVideoDownLoadUrlResponse extends BasicResponse {

        private List<VideoDownloadDTO> mList;


        public GetVideoDownLoadUrlResponse(JSONObject jsonObject) throws JSONException {
            super(jsonObject);
            if(jsonObject != null){
                mList = new ArrayList<VideoDownloadDTO>();
                // getJSONArray throws JSONException when "Data" is absent or not an array, which
                // sends parseResponse to its fallback.
                JSONArray jsonArray = jsonObject.getJSONArray("Data");
                for(int i = 0; i < jsonArray.length(); i++){
                    String objJson = jsonArray.getJSONObject(i).toString();
                    VideoDownloadDTO videoDownloadDTO = GsonUtil.parseMessage(objJson, VideoDownloadDTO.class);
                    // Entries for which GsonUtil returns null are dropped, so the list can be
                    // shorter than the Data array.
                    if(videoDownloadDTO != null){
                        mList.add(videoDownloadDTO);
                    }

                }
            }
        }

        /**
         * Returns null when the response was built from a null JSON object.
         */
        public List<VideoDownloadDTO> getList(){
            return mList;
        }

    }

}
