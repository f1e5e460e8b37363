/*
 * Requests the current user's charged-story list for an app and parses it into a
 * MyPayMediaResponseDTO. The request is built at send time from the stored app id plus the login
 * service's last user id and login state, wrapped under arg. The reply's Data object is converted
 * with Gson, and getCategoryList exposes its story list.
 */
package com.ixririo.mystorys.netapi;

import com.jh.common.login.ILoginService;
import com.jh.util.GsonUtil;
import com.ixririo.publiccomponent.netbase.BBStoryServerAPI;
import com.ixririo.publiccomponent.netbase.BasicResponse;
import com.ixririo.publiccomponent.pay.entity.MyPayMediaDTO;
import com.ixririo.publiccomponent.pay.entity.MyPayMediaResponseDTO;
import com.tencent.mm.sdk.platformtools.Log;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyBuyFileAPI extends BBStoryServerAPI {
    private String AppId;

    private static final String RELATIVE_URL = "/Pelmedor.AMP.MVP.SV.StorySV.svc/"
            + "GetChargedStoryList";

    public MyBuyFileAPI(String appId) {
        super(RELATIVE_URL);
        AppId = appId;
    }

    /**
     * IsAnonymousUser is the inverse of isUserLogin, so a logged-out user sends true while
     * CurUserId still carries the last user id. ClientType is fixed at 2. Example:
     * {"arg":{"AppId":"a1","CurUserId":"u1","IsAnonymousUser":false,"ClientType":2}}.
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
     * On JSONException nothing is assigned, so null is returned rather than a base class response.
     */
    @Override
    protected BasicResponse parseResponse(JSONObject jsonObj) {
        BasicResponse response = null;
        try {

            response = new getMyBuyFileResponse(jsonObj);

        } catch (JSONException e) {
            e.printStackTrace();
            System.out.println("4444444444444444");
            System.out.println("JSONException:" + e.getMessage());
        }

        return response;
    }

    public static class getMyBuyFileResponse extends BasicResponse {
        private MyPayMediaResponseDTO dto;

        public MyPayMediaResponseDTO getDto() {
            return dto;
        }

        /**
         * Data must be a JSON object. getJSONObject throws otherwise, which produces the null
         * result in parseResponse.
         */
        public getMyBuyFileResponse(JSONObject jsonObject) throws JSONException {
            super(jsonObject);
            JSONObject dataObj = jsonObject.getJSONObject("Data");
            dto = GsonUtil.parseMessage(dataObj.toString(),
                    MyPayMediaResponseDTO.class);
            Log.i("TAG", jsonObject.toString());
        }

        /**
         * Returns the story list held in the parsed DTO.
         */
        public List<MyPayMediaDTO> getCategoryList() {
            return dto.getStoryList();
        }
    }
}
