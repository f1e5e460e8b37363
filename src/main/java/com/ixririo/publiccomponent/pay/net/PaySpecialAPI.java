/*
 * Fetches one page of charged categories from the GetChargedCategoryList endpoint. The caller
 * supplies the app id, page size and last id. The body also carries the last user id, an anonymity
 * flag and client type 2 under "arg". The reply's Data object is mapped with GsonUtil to
 * MyPaySpecialResponseDTO, and its category list is returned by getCategoryList.
 */
package com.ixririo.publiccomponent.pay.net;

import com.jh.common.login.ILoginService;
import com.jh.util.GsonUtil;
import com.ixririo.publiccomponent.netbase.BBStoryServerAPI;
import com.ixririo.publiccomponent.netbase.BasicResponse;
import com.ixririo.publiccomponent.pay.entity.MyPaySpecialDTO;
import com.ixririo.publiccomponent.pay.entity.MyPaySpecialResponseDTO;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PaySpecialAPI extends BBStoryServerAPI
{
    /** 相对URL */
    private static final String RELATIVE_URL = "/Pelmedor.AMP.MVP.SV.CategorySV.svc/GetChargedCategoryList";

    private String              AppId;
    private int                 count;
    private String              lastId;

    /**
     * The app id is passed in by the caller rather than read from AppSystem; all three arguments
     * are only stored here.
     */
    public PaySpecialAPI(String appId, int count, String lastId)
    {
        super(RELATIVE_URL);
        AppId = appId;
        this.count = count;
        this.lastId = lastId;
    }

    @Override
    protected String getRequestParams()
    {
        String result;
        StringBuffer params = new StringBuffer();
        JSONObject jsonParam = new JSONObject();
        try
        {
            jsonParam.put("AppId", AppId);
            jsonParam.put("CurUserId", ILoginService.getIntance().getLastUserId());
            // IsAnonymousUser is the negation of isUserLogin, while CurUserId still carries the
            // last user id.
            jsonParam.put("IsAnonymousUser", !ILoginService.getIntance().isUserLogin());
            jsonParam.put("ClientType", 2);
            jsonParam.put("Count", count);
            // Count sets the page size and LastId the position after the previous page; both go
            // into the body unchanged.
            jsonParam.put("LastId", lastId);
            params.append("{\"arg\":").append(jsonParam.toString()).append("}");
            result = params.toString();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            // If building the JSON fails, the base class's default parameters are used instead.
            result = super.getRequestParams();
        }
        return result;
    }

    @Override
    protected BasicResponse parseResponse(JSONObject response)
    {
        PaySpecialResponse res = null;
        try
        {
            // Construction fails when Data is missing; that JSONException is logged and the method
            // returns null.
            res = new PaySpecialResponse(response);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return res;
    }

    public static class PaySpecialResponse extends BasicResponse
    {
        private MyPaySpecialResponseDTO dto;

        public PaySpecialResponse(JSONObject response) throws JSONException
        {
            super(response);
            JSONObject dataObj = response.getJSONObject("Data");
            // The Data object is turned back into text so GsonUtil can map it onto
            // MyPaySpecialResponseDTO.
            dto = GsonUtil.parseMessage(dataObj.toString(),
                    MyPaySpecialResponseDTO.class);
        }

        /**
         * Returns the category list held by the parsed DTO.
         */
        public List<MyPaySpecialDTO> getCategoryList()
        {
            return dto.getCategoryList();
        }
    }
}
