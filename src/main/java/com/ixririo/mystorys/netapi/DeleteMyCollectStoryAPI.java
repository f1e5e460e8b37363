/*
 * Posts a ReviewStory request for one story version, with Type set to 4 and the app id read from
 * AppSystem at the moment the request is built. There is no parseResponse override, so the base
 * class handles the reply.
 */
package com.ixririo.mystorys.netapi;

import com.jh.common.app.application.AppSystem;
import com.ixririo.publiccomponent.netbase.BBStoryServerAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteMyCollectStoryAPI extends BBStoryServerAPI{
    private String mStoryVersionId;
    private static final String RELATIVE_URL = "/Pelmedor.AMP.MVP.SV.UserSV.svc/" + "ReviewStory";
    public DeleteMyCollectStoryAPI(String storyVersionId ) {
        super(RELATIVE_URL);
        mStoryVersionId = storyVersionId;
    }
    
    /**
     * Wraps the object in a one-element array under arg, giving
     * {"arg":[{"Type":4,"StoryId":...,"AppId":...}]}. On JSONException the base class parameters
     * are sent.
     */
    @Override
    protected String getRequestParams() {
        String params ="";
        JSONObject jsonObj = new JSONObject();
        StringBuffer sb = new StringBuffer();
        try {
            jsonObj.put("Type", 4);
            jsonObj.put("StoryId", mStoryVersionId);
            jsonObj.put("AppId",AppSystem.getInstance().getAppId());
            sb.append("{\"arg\":[").append(jsonObj.toString()).append("]}");
            params = sb.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            params = super.getRequestParams();
        }
        return params;
    }     

}
