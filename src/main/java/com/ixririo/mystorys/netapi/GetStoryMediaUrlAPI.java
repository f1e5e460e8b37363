/*
 * Asks the story service for the media URL of one story and hands it back as a string. The
 * constructor stores the app and story ids, and getRequestParams writes them into a flat JSON
 * object. parseResponse reads the reply's Data field through GetStoryMediaUrlResponse, using the
 * base class versions when JSON handling throws.
 */
package com.ixririo.mystorys.netapi;

import com.ixririo.publiccomponent.netbase.BBStoryServerAPI;
import com.ixririo.publiccomponent.netbase.BasicResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class GetStoryMediaUrlAPI extends BBStoryServerAPI {

    private static final String GET_STORY_MEDIA_URL = "/Pelmedor.AMP.MVP.SV.StorySV.svc/GetStoryMediaUrl";

    private String mAppId;

    private String mStoryId;

    public GetStoryMediaUrlAPI(String appId, String storyId) {
        super(GET_STORY_MEDIA_URL);

        mAppId = appId;
        mStoryId = storyId;
    }

    /**
     * Produces {"appId":"a1","storyId":"s1"} with no arg wrapper. On JSONException the base
     * parameters are sent.
     */
    @Override
    protected String getRequestParams() {
        String params = "";

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("appId", mAppId);
            jsonObj.put("storyId", mStoryId);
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
            response = new GetStoryMediaUrlResponse(jsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
            response = super.parseResponse(jsonObj);
        }

        return response;
    }

    public static class GetStoryMediaUrlResponse extends BasicResponse {

        private String mediaUrl;

        /**
         * getString throws if Data is missing, and parseResponse then falls back to the base
         * parse.
         */
        public GetStoryMediaUrlResponse(JSONObject jsonObj) throws JSONException {
            super(jsonObj);

            mediaUrl = jsonObj.getString("Data");
        }

        public String getMediaUrl() {
            return mediaUrl;
        }

    }

}
