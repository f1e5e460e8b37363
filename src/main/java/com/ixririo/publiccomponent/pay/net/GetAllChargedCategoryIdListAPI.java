/*
 * Asks the CategorySV service for the ids of every charged category and collects them as strings.
 * The request carries the app id, the last logged-in user id, whether the user is anonymous, and
 * client type 2, all read when the body is built. The reply's Data.CategoryIdList array becomes a
 * list that callers read through getChargedCategoryIds.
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
 * 获取所有收费分类ID接口
 */
public class GetAllChargedCategoryIdListAPI extends BBStoryServerAPI
{
    /** 相对URL */
    private static final String RELATIVE_URL = "/Pelmedor.AMP.MVP.SV.CategorySV.svc/GetAllChargedCategoryIdList";
    
    /**
     * Takes no arguments; every request value is read from AppSystem and ILoginService at the
     * moment the body is built.
     */
    public GetAllChargedCategoryIdListAPI()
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
            // The user id is sent even when nobody is logged in, and IsAnonymousUser is then true,
            // because it is the negation of isUserLogin.
            jsonParam.put("CurUserId", ILoginService.getIntance().getLastUserId());
            jsonParam.put("IsAnonymousUser", !ILoginService.getIntance().isUserLogin());
            jsonParam.put("ClientType", 2);
            // Produces {"arg":{...}}; if a put throws, the base class's default parameters are
            // used instead.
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
        AllChargedCategoryIdsResponse res = null;
        try
        {
            // If Data or CategoryIdList is missing, the constructor throws, the error is logged
            // and this method returns null.
            res = new AllChargedCategoryIdsResponse(response);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return res;
    }

    public static class AllChargedCategoryIdsResponse extends BasicResponse
    {
        private List<String> ids;

        public AllChargedCategoryIdsResponse(JSONObject response) throws JSONException
        {
            super(response);
            // The list is created before parsing so an empty CategoryIdList yields an empty list,
            // not null.
            ids = new ArrayList<String>();
            JSONObject dataObj = response.getJSONObject("Data");
            JSONArray Ids = dataObj.getJSONArray("CategoryIdList");
            String idStr;
            // Each element is read on its own; one that fails is logged and skipped, so the list
            // can be shorter than the JSON array.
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
         * Hands out the internal list itself, so changes made by a caller show up in this
         * response.
         */
        public List<String> getChargedCategoryIds()
        {
            return this.ids;
        }
    }
}
