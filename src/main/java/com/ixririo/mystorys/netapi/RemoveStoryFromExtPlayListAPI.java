/*
 * Removes a set of stories from one playlist through the playlist service and keeps the server
 * reply as raw text. The app id, playlist id and story id array are stored at construction and
 * serialized into a flat JSON object. The reply becomes a MyRemoveStoryFromExtPlayListAPI, with
 * the base class parse as fallback.
 */
package com.ixririo.mystorys.netapi;

import com.jh.util.GsonUtil;
import com.ixririo.publiccomponent.netbase.BBStoryServerAPI;
import com.ixririo.publiccomponent.netbase.BasicResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoveStoryFromExtPlayListAPI extends BBStoryServerAPI {

    private static final String REMOVE_MEDIA_PATH = "/Pelmedor.AMP.MVP.SV.PlaylistSV.svc/RemoveStory";

    private String mAppId;

    private String mPlaylistId;

    private String[] mStoryIds;

    public RemoveStoryFromExtPlayListAPI(String appId, String playlistId, String[] storyIds) {
        super(REMOVE_MEDIA_PATH);
        mAppId = appId;
        mPlaylistId = playlistId;
        mStoryIds = storyIds;
    }

    /**
     * The story id array is first serialized by GsonUtil.format, and that result is stored under
     * storyIds inside the outer object. No arg wrapper is added. On JSONException the base
     * parameters are used.
     */
    @Override
    protected String getRequestParams() {
        String params = "";

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("appId", mAppId);
            jsonObj.put("playlistId", mPlaylistId);
            jsonObj.put("storyIds", GsonUtil.format(mStoryIds));
            params = jsonObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            params = super.getRequestParams();
        }

        return params;
    }

    @Override
    protected BasicResponse parseResponse(JSONObject jsonObj) {
        BasicResponse response = null;
        try {
            response = new MyRemoveStoryFromExtPlayListAPI(jsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
            response = super.parseResponse(jsonObj);
        }

        return response;
    }

    /**
     * 服务端返回存储删除资源的信息字符串
     */
    public static class MyRemoveStoryFromExtPlayListAPI extends BasicResponse {

        private String returnValue;

        /**
         * Keeps the whole reply JSON as a string, not only its Data field.
         */
        public MyRemoveStoryFromExtPlayListAPI(JSONObject jsonObject) throws JSONException {
            super(jsonObject);
            returnValue = jsonObject.toString();
        }

        public String getRemovewStoryReturnValue() {
            return returnValue;
        }
    }

}
