/*
 * Requests the app's playlists from the playlist service and converts the reply's Data array into
 * ExtPlayList objects. The request body is a flat JSON object that holds only the app id. Parsing
 * goes through MyGetExtPlaylistsAPI, and the base class parse is the fallback when the reply does
 * not match.
 */
package com.ixririo.mystorys.netapi;

import com.jh.util.GsonUtil;
import com.ixririo.publiccomponent.entity.ExtPlayList;
import com.ixririo.publiccomponent.netbase.BBStoryServerAPI;
import com.ixririo.publiccomponent.netbase.BasicResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetExtPlaylistsAPI extends BBStoryServerAPI {

    private static final String RELATIVE_URL = "/Pelmedor.AMP.MVP.SV.PlaylistSV.svc/GetExtPlaylists";

    private String mAppId;

    public GetExtPlaylistsAPI(String appId) {
        super(RELATIVE_URL);
        mAppId = appId;
    }

    /**
     * Produces {"appId":"a1"} with no arg wrapper. On JSONException the base parameters are used.
     */
    @Override
    protected String getRequestParams() {
        String params = "";

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("appId", mAppId);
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
            response = new MyGetExtPlaylistsAPI(jsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
            response = super.parseResponse(jsonObj);
        }

        return response;
    }

    /**
     * 服务端返回的列表数组
     */
    public static class MyGetExtPlaylistsAPI extends BasicResponse {

        private List<ExtPlayList> playLists;

        /**
         * Data must be a JSON array. Each element is re-serialized and handed to Gson, so an array
         * of 3 objects gives a list of 3 in the same order, and an empty array gives an empty
         * list. A missing array or a non-object element throws, which sends parseResponse to the
         * base parse.
         */
        public MyGetExtPlaylistsAPI(JSONObject jsonObject) throws JSONException {
            super(jsonObject);

            JSONArray dataArray = jsonObject.getJSONArray("Data");
            playLists = new ArrayList<ExtPlayList>();
            for (int i = 0; i < dataArray.length(); ++i) {
                JSONObject obj = dataArray.getJSONObject(i);
                ExtPlayList playList = GsonUtil.parseMessage(obj.toString(), ExtPlayList.class);
                playLists.add(playList);
            }
        }

        /**
         * Returns the full parsed list, not a single id.
         */
        public List<ExtPlayList> getPlayListId() {
            return playLists;
        }

    }

}
