/*
 * Sends a request to the ChargeCategory endpoint to spend gold on a category, posting the app id,
 * the caller's password, the category id and the gold cost. It fills in the request body and
 * response parsing for the BBStoryServerAPI base class, and the reply is wrapped in a response
 * type that adds nothing to BasicResponse.
 */
package com.ixririo.publiccomponent.pay.net;

import com.jh.common.app.application.AppSystem;
import com.ixririo.publiccomponent.netbase.BBStoryServerAPI;
import com.ixririo.publiccomponent.netbase.BasicResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargeCategoryAPI extends BBStoryServerAPI
{
    /** 相对URL */
    private static final String RELATIVE_URL = "/Pelmedor.AMP.MVP.SV.UserSV.svc/ChargeCategory";
    private String              password;
    private String              categoryId;
    private double              costGold;

    /**
     * All three values are kept as given and only read when the request body is built.
     */
    public ChargeCategoryAPI(String password, String categoryId, double costGold)
    {
        super(RELATIVE_URL);
        this.password = password;
        this.categoryId = categoryId;
        this.costGold = costGold;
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
            jsonParam.put("Password", this.password);
            jsonParam.put("CategoryId", this.categoryId);
            jsonParam.put("CostGold", this.costGold);
            // Wraps the fields under one "arg" key, giving for example
            // {"arg":{"AppId":"...","Password":"...","CategoryId":"c1","CostGold":10.0}}.
            params.append("{\"arg\":").append(jsonParam.toString()).append("}");
            result = params.toString();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            // If any put fails, the base class's default parameters are sent instead of a partial
            // body.
            result = super.getRequestParams();
        }
        return result;
    }

    @Override
    protected BasicResponse parseResponse(JSONObject response)
    {
        // Stays null if construction throws, so callers receive null rather than an exception for
        // a reply BasicResponse cannot read.
        ChargeCategoryResponse res = null;
        try
        {
            res = new ChargeCategoryResponse(response);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return res;
    }

    public static class ChargeCategoryResponse extends BasicResponse
    {
        // 空实现类
        public ChargeCategoryResponse(JSONObject response) throws JSONException
        {
            super(response);
        }
    }
}
