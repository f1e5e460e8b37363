/*
 * Asks the StorySV service for the ids of charged stories. The request body is built exactly like
 * the category-id call: app id, last user id, anonymity flag and client type 2, wrapped under
 * "arg". AllChargedStoryIdsResponse reads Data.StoryIdList into a string list with the same
 * per-element skipping. parseResponse here constructs the category-id response type from
 * GetAllChargedCategoryIdListAPI.
 */
package com.ixririo.publiccomponent.pay.net;

import com.jh.common.app.application.AppSystem;
import com.jh.common.login.ILoginService;
import com.ixririo.publiccomponent.netbase.BBStoryServerAPI;
import com.ixririo.publiccomponent.netbase.BasicResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取所有收费故事ID接口
 */
public class GetAllChargedStoryIdListAPI extends BBStoryServerAPI
{
    /** 相对URL */
    private static final String RELATIVE_URL = "/Pelmedor.AMP.MVP.SV.StorySV.svc/GetAllChargedStoryIdList";
    
    /**
     * No constructor arguments; the app and login values are read fresh each time the body is
     * built.
     */
    public GetAllChargedStoryIdListAPI()
    {
        super(RELATIVE_URL);
    }

    @Override
    protected String getRequestParams()
    {
        String result;
        StringBuffer params = new StringBuffer();
        JSONObject jsonParam = new JSONObject();
        try
        {
            jsonParam.put("AppId", AppSystem.getInstance().getAppId());
            jsonParam.put("CurUserId", ILoginService.getIntance().getLastUserId());
            // True when no user is logged in; CurUserId is still filled from the last known user.
            jsonParam.put("IsAnonymousUser", !ILoginService.getIntance().isUserLogin());
            jsonParam.put("ClientType", 2);
            params.append("{\"arg\":").append(jsonParam.toString()).append("}");
            result = params.toString();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            result = super.getRequestParams();
        }
        return result;
    }

    @Override
    protected BasicResponse parseResponse(JSONObject response)
    {
        GetAllChargedCategoryIdListAPI.AllChargedCategoryIdsResponse res = null;
        try
        {
            res = new GetAllChargedCategoryIdListAPI.AllChargedCategoryIdsResponse(response);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Response type for charged story ids, built from the Data object of the reply.
     */
    public static class AllChargedStoryIdsResponse extends BasicResponse
    {
        private List<String> ids;

        public AllChargedStoryIdsResponse(JSONObject response) throws JSONException
        {
            super(response);
            // Starting with an empty list means an empty StoryIdList array gives an empty result
            // rather than null.
            ids = new ArrayList<String>();
            JSONObject dataObj = response.getJSONObject("Data");
            // getJSONObject and getJSONArray throw if Data or StoryIdList is absent, which aborts
            // the whole constructor.
            JSONArray Ids = dataObj.getJSONArray("StoryIdList");
            String idStr;
            // Elements that cannot be read are logged and left out, so the list can hold fewer ids
            // than the JSON array.
            for (int index = 0; index < Ids.length(); ++index)
            {
                try
                {
                    idStr = Ids.getString(index).toString();
                    ids.add(idStr);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Returns the list held by this response, not a copy.
         */
        public List<String> getChargedStoryIds()
        {
            return this.ids;
        }
    }
}
