/*
 * Sends a delete request for one playlist to the playlist service and wraps the reply. The
 * constructor fixes the path and stores the app and playlist ids. getRequestParams serializes them
 * as a flat JSON object. parseResponse turns the server JSON into a MyDeleteExtPlaylistAPI that
 * keeps the whole reply as text.
 */
package com.ixririo.mystorys.netapi;

import com.ixririo.publiccomponent.netbase.BBStoryServerAPI;
import com.ixririo.publiccomponent.netbase.BasicResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteExtPlaylistAPI extends BBStoryServerAPI {

    private static final String DEL_LIST_PATH = "/Pelmedor.AMP.MVP.SV.PlaylistSV.svc/DeletePlaylist";

    private String mAppId;

    private String mPlaylistId;

    public DeleteExtPlaylistAPI(String appId, String playlistId) {
        super(DEL_LIST_PATH);
        mAppId = appId;
        mPlaylistId = playlistId;
    }

    /**
     * Sends the bare object, for example {"appId":"a1","playlistId":"p1"}, with no arg wrapper. If
     * put throws, the base class parameters are sent instead.
     */
    @Override
    protected String getRequestParams() {
        String params = "";

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("appId", mAppId);
            jsonObj.put("playlistId", mPlaylistId);
            params = jsonObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            params = super.getRequestParams();
        }

        return params;
    }

    /**
     * If building the subclass throws JSONException, this falls back to the base class parse, so a
     * response object is still returned.
     */
    @Override
    protected BasicResponse parseResponse(JSONObject jsonObj) {
        BasicResponse response = null;
        try {
            response = new MyDeleteExtPlaylistAPI(jsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
            response = super.parseResponse(jsonObj);
        }

        return response;
    }

    /**
     * 服务端返回的删除回调信息字符串
     */
    public static class MyDeleteExtPlaylistAPI extends BasicResponse {

        private String returnValue;

        public MyDeleteExtPlaylistAPI(JSONObject jsonObject) throws JSONException {
            super(jsonObject);
            // Stores the full reply JSON as a string, not only its Data field.
            returnValue = jsonObject.toString();
        }

        public String getDelPlayListReturn() {
            return returnValue;
        }
    }

}
