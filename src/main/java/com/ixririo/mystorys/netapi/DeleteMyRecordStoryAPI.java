/*
 * Sends the story id with the app id and the last logged-in user's id, wrapped under "arg" like
 * the other story requests. Both ids are read when getRequestParams builds the body, not at
 * construction. On a JSONException the body falls back to the base class's parameters.
 */
package com.ixririo.mystorys.netapi;

import com.jh.common.app.application.AppSystem;
import com.jh.common.login.ILoginService;
import com.ixririo.publiccomponent.netbase.BBStoryServerAPI;

import org.json.JSONException;
import org.json.JSONObject;

/** Deletes a story the user uploaded (StorySV DeleteStory); only its creator may. */
public class DeleteMyRecordStoryAPI extends BBStoryServerAPI {
    private static final String RELATIVE_URL = "/Pelmedor.AMP.MVP.SV.StorySV.svc/DeleteStory";
    private String mStoryId;

    public DeleteMyRecordStoryAPI(String storyId) {
        super(RELATIVE_URL);
        mStoryId = storyId;
    }

    @Override
    protected String getRequestParams() {
        JSONObject arg = new JSONObject();
        try {
            arg.put("AppId", AppSystem.getInstance().getAppId());
            arg.put("StoryId", mStoryId);
            arg.put("UserId", ILoginService.getIntance().getLastUserId());
            return new JSONObject().put("arg", arg).toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return super.getRequestParams();
        }
    }
}
