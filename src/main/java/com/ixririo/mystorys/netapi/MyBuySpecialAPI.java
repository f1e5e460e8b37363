/*
 * Requests the current user's charged categories for an app from the category service and parses
 * them into a MyPaySpecialResponseDTO. The stored app id is combined at send time with the login
 * service's last user id and login state, then wrapped under arg. The reply's Data object is
 * converted by Gson, and getCategoryList returns the DTO's category list.
 */
package com.ixririo.mystorys.netapi;

import com.jh.common.login.ILoginService;
import com.jh.util.GsonUtil;
import com.ixririo.publiccomponent.netbase.BBStoryServerAPI;
import com.ixririo.publiccomponent.netbase.BasicResponse;
import com.ixririo.publiccomponent.pay.entity.MyPaySpecialDTO;
import com.ixririo.publiccomponent.pay.entity.MyPaySpecialResponseDTO;
import com.tencent.mm.sdk.platformtools.Log;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyBuySpecialAPI extends BBStoryServerAPI {
    private String AppId;

    private static final String RELATIVE_URL = "/Pelmedor.AMP.MVP.SV.CategorySV.svc/"
            + "GetChargedCategoryList";

    public MyBuySpecialAPI(String appId) {
        super(RELATIVE_URL);
        AppId = appId;
    }

    /**
     * A logged-out user sends IsAnonymousUser true, since it is the negation of isUserLogin, while
     * CurUserId still carries the last user id. ClientType is always 2. Shape:
     * {"arg":{"AppId":...,"CurUserId":...,"IsAnonymousUser":...,"ClientType":2}}.
     */
    @Override
    protected String getRequestParams() {
        String params = "";
        JSONObject jsonObj = new JSONObject();
        StringBuffer sb = new StringBuffer();
        try {
            jsonObj.put("AppId", AppId);
            jsonObj.put("CurUserId", ILoginService.getIntance().getLastUserId());
            jsonObj.put("IsAnonymousUser",!ILoginService.getIntance().isUserLogin());
            jsonObj.put("ClientType", 2);
            sb.append("{\"arg\":").append(jsonObj.toString()).append("}");
            params = sb.toString();

        } catch (JSONException e) {
            e.printStackTrace();
            params = super.getRequestParams();
        }
        return params;
    }

    /**
     * A JSONException leaves response null, and that null is returned to the caller.
     */
    @Override
    protected BasicResponse parseResponse(JSONObject jsonObj) {
        BasicResponse response = null;
        try {

            response = new getMyBuySpecialResponse(jsonObj);

        } catch (JSONException e) {
            e.printStackTrace();
            System.out.println("4444444444444444");
            System.out.println("JSONException:" + e.getMessage());
        }

        return response;
    }

    public static class getMyBuySpecialResponse extends BasicResponse {
        private MyPaySpecialResponseDTO dto;

        public MyPaySpecialResponseDTO getDto() {
            return dto;
        }

        public getMyBuySpecialResponse(JSONObject jsonObject)
                throws JSONException {
            // Data must be a JSON object. getJSONObject throws otherwise, leading to the null
            // result above.
            super(jsonObject);
            JSONObject dataObj = jsonObject.getJSONObject("Data");
            dto = GsonUtil.parseMessage(dataObj.toString(),
                    MyPaySpecialResponseDTO.class);
            Log.i("TAG", jsonObject.toString());
        }

        public List<MyPaySpecialDTO> getCategoryList() {
            return dto.getCategoryList();
        }
    }

}
