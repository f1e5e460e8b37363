/*
 * Fetches one page of charged stories from the GetChargedStoryList endpoint. The caller supplies
 * the app id, page size and last id. The body adds the current user, an anonymity flag and client
 * type 2, all wrapped under "arg". The reply's Data object is turned into MyPayMediaResponseDTO
 * with GsonUtil, and its story list is exposed through getCategoryList.
 */
package com.ixririo.publiccomponent.pay.net;

import com.jh.common.login.ILoginService;
import com.jh.util.GsonUtil;
import com.ixririo.publiccomponent.netbase.BBStoryServerAPI;
import com.ixririo.publiccomponent.netbase.BasicResponse;
import com.ixririo.publiccomponent.pay.entity.MyPayMediaDTO;
import com.ixririo.publiccomponent.pay.entity.MyPayMediaResponseDTO;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PayMediaAPI extends BBStoryServerAPI
{
    /** 相对URL */
    private static final String RELATIVE_URL = "/Pelmedor.AMP.MVP.SV.StorySV.svc/GetChargedStoryList";

    private String              AppId;
    private int                 count;
    private String              lastId;

    /**
     * Unlike the id-list calls, the app id comes from the caller rather than AppSystem.
     */
    public PayMediaAPI(String appId, int count, String lastId)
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
            jsonParam.put("IsAnonymousUser", !ILoginService.getIntance().isUserLogin());
            jsonParam.put("ClientType", 2);
            // Count is the page size and LastId marks where the previous page ended; both are sent
            // as given.
            jsonParam.put("Count", count);
            jsonParam.put("LastId", lastId);
            // The finished body has the form
            // {"arg":{"AppId":...,"CurUserId":...,"Count":20,"LastId":"..."}}; a JSONException
            // falls back to the base class's parameters.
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
        PayMediaResponse res = null;
        try
        {
            // A missing Data object makes the constructor throw; the exception is logged and null
            // is returned.
            res = new PayMediaResponse(response);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return res;
    }

    public static class PayMediaResponse extends BasicResponse
    {
        private MyPayMediaResponseDTO dto;

        public PayMediaResponse(JSONObject response) throws JSONException
        {
            super(response);
            JSONObject dataObj = response.getJSONObject("Data");
            // Data is turned back into text and handed to GsonUtil, which maps it onto
            // MyPayMediaResponseDTO.
            dto = GsonUtil.parseMessage(dataObj.toString(),
                    MyPayMediaResponseDTO.class);
        }

        /**
         * Despite its name, this returns the story list from the parsed DTO.
         */
        public List<MyPayMediaDTO> getCategoryList()
        {
            return dto.getStoryList();
        }
    }
}
