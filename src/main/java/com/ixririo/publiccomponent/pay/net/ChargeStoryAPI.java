/*
 * Sends a request to the ChargeStory endpoint to spend gold on a single story, posting the app id,
 * the caller's password, the story id and the gold cost. It matches the category charge call
 * except for the StoryId field and the endpoint. The reply is wrapped in a response type with no
 * fields of its own.
 */
package com.ixririo.publiccomponent.pay.net;

import com.jh.common.app.application.AppSystem;
import com.ixririo.publiccomponent.netbase.BBStoryServerAPI;
import com.ixririo.publiccomponent.netbase.BasicResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargeStoryAPI extends BBStoryServerAPI
{
    /** 相对URL */
    private static final String RELATIVE_URL = "/Pelmedor.AMP.MVP.SV.UserSV.svc/ChargeStory";
    private String              password;
    private String              storyId;
    private double              costGold;

    /**
     * The constructor only stores its arguments; they are read when getRequestParams builds the
     * body.
     */
    public ChargeStoryAPI(String password, String storyId, double costGold)
    {
        super(RELATIVE_URL);
        this.password = password;
        this.storyId = storyId;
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
            jsonParam.put("StoryId", this.storyId);
            jsonParam.put("CostGold", this.costGold);
            // The body is the JSON object nested under "arg", for example
            // {"arg":{"AppId":"...","Password":"...","StoryId":"s1","CostGold":5.0}}.
            params.append("{\"arg\":").append(jsonParam.toString()).append("}");
            result = params.toString();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            // A JSONException falls back to the base class's parameters instead of sending a
            // half-built body.
            result = super.getRequestParams();
        }
        return result;
    }

    @Override
    protected BasicResponse parseResponse(JSONObject response)
    {
        ChargeStoryResponse res = null;
        try
        {
            // Any JSONException from the BasicResponse constructor is logged and null is returned
            // to the caller.
            res = new ChargeStoryResponse(response);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return res;
    }

    public static class ChargeStoryResponse extends BasicResponse
    {
        public ChargeStoryResponse(JSONObject response) throws JSONException
        {
            super(response);
        }
    }
}
