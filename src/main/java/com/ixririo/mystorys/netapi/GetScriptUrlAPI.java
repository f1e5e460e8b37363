/*
 * Asks the story service for one story's script URL and returns it as a string. The app and story
 * ids are stored at construction and serialized into a flat JSON object for the request.
 * GetScriptUrlResponse reads the reply's Data field as a string. A JSONException in either step
 * falls back to the base class behaviour.
 */
package com.ixririo.mystorys.netapi;

import com.ixririo.publiccomponent.netbase.BBStoryServerAPI;
import com.ixririo.publiccomponent.netbase.BasicResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class GetScriptUrlAPI extends BBStoryServerAPI {

    private static final String GET_SCRIPT_URL = "/Pelmedor.AMP.MVP.SV.StorySV.svc/GetScriptUrl";

    private String mAppId;

    private String mStoryId;

    public GetScriptUrlAPI(String appId, String storyId) {
        super(GET_SCRIPT_URL);

        mAppId = appId;
        mStoryId = storyId;
    }

    /**
     * Body shape is {"appId":"a1","storyId":"s1"}, with no arg wrapper. On JSONException the base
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
            response = new GetScriptUrlResponse(jsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
            response = super.parseResponse(jsonObj);
        }

        return response;
    }

    public static class GetScriptUrlResponse extends BasicResponse {

        private String scriptUrl;

        /**
         * getString throws when Data is absent, which makes parseResponse return the base class
         * response instead.
         */
        public GetScriptUrlResponse(JSONObject jsonObj) throws JSONException {
            super(jsonObj);

            scriptUrl = jsonObj.getString("Data");
        }

        public String getScriptUrl() {
            return scriptUrl;
        }

    }

}
