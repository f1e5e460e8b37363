/*
 * Describes one share-story request. The constructor fixes the service path and stores the way,
 * story id, link, description and app id, and getRequestParams serialises them as a flat JSON
 * object. parseResponse wraps the server's reply in MyShareStoryAPI so callers can read the raw
 * reply text, and falls back to the base class parser if that wrapping throws.
 */
package com.ixririo.publiccomponent.comment.net;

import com.ixririo.publiccomponent.netbase.BBStoryServerAPI;
import com.ixririo.publiccomponent.netbase.BasicResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享故事的API
 */
public class ShareStoryAPI extends BBStoryServerAPI {
    private static final String SHARE_STORY_PATH = "/Pelmedor.AMP.MVP.SV.UserSV.svc/ShareStory";
    private String mLink = "";
    private String mStoryId = "";
    private String mDescription = "";
    private int mWay;
    private String mAppId;

    public ShareStoryAPI(int way, String storyId, String link, String description, String appId) {
        super(SHARE_STORY_PATH);
        mWay = way;
        mStoryId = storyId;
        mLink = link;
        mDescription = description;
        mAppId = appId;
    }

    @Override
    protected String getRequestParams() {
        String request = null;
        JSONObject json = new JSONObject();

        try {
            json.put("Way", mWay);
            json.put("StoryId", mStoryId);
            json.put("Link", mLink);
            json.put("Description", mDescription);
            json.put("AppId", mAppId);
            // Unlike the report request, the fields are not nested under an arg key; the object
            // itself is the body.
            request = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            request = super.getRequestParams();
        }

        return request;
    }

    @Override
    protected BasicResponse parseResponse(JSONObject json) {
        ShareStoryAPI.MyShareStoryAPI response = null;
        try {
            response = new ShareStoryAPI.MyShareStoryAPI(json);
        } catch (JSONException e) {
            e.printStackTrace();
            response = null;
        }

        // A null response here only comes from the caught JSONException, so the base parser is the
        // fallback.
        return response != null ? response : super.parseResponse(json);
    }

    public static class MyShareStoryAPI extends BasicResponse {
        private String returnValue;

        public MyShareStoryAPI(JSONObject jsonObject) throws JSONException {
            super(jsonObject);
            // Keeps the whole reply as JSON text, so getShareStoryValue returns the full object,
            // not one field.
            returnValue = jsonObject.toString();
        }

        public String getShareStoryValue() {
            return returnValue;
        }
    }
}
