/*
 * Fetches categories together with their recommended stories from the
 * GetCategoriesWithRecommendedStories endpoint. Besides the app id and optional parent id, the
 * request body adds the current user's id, an anonymous flag and a fixed client type, all wrapped
 * under an arg key. The reply's Data object is mapped as a whole into one CategoryDTONew rather
 * than into a list.
 */
package com.ixririo.category.netapi;

import android.text.TextUtils;

import com.jh.common.login.ILoginService;
import com.jh.util.GsonUtil;
import com.ixririo.category.entity.CategoryDTONew;
import com.ixririo.publiccomponent.netbase.BBStoryServerAPI;
import com.ixririo.publiccomponent.netbase.BasicResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取栏目列表接口(加上推荐的故事)
 */
public class GetCategoriesAPINew extends BBStoryServerAPI {

    private String mAppId;
    private String mParentId;

    private static final String RELATIVE_URL = "/Pelmedor.AMP.MVP.SV.CategorySV.svc/GetCategoriesWithRecommendedStories";

    /**
     * @param appId
     */
    public GetCategoriesAPINew(String appId) {
        super(RELATIVE_URL);
        mAppId = appId;
    }

    /**
     * @param appId
     * @param parentId 栏目id
     */
    public GetCategoriesAPINew(String appId, String parentId) {
        super(RELATIVE_URL);
        mAppId = appId;
        mParentId = parentId;
    }

    @Override
    protected String getRequestParams() {
        String jsonString;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("AppId", mAppId);
            if (!TextUtils.isEmpty(mParentId)) {
                jsonObject.put("ParentId", mParentId);
            }
            // The user id and login state are read from ILoginService each time getRequestParams
            // runs. The body therefore reflects the login state when the request is built, not
            // when the object was constructed.
            jsonObject.put("CurUserId", ILoginService.getIntance().getLastUserId());
            // 未登录即为匿名用户
            boolean anonymity = !ILoginService.getIntance().isUserLogin();
            jsonObject.put("IsAnonymousUser", anonymity);
            // Client type is sent as the constant 2 on every request.
            int clientType = 2;
            jsonObject.put("ClientType", clientType);

            StringBuffer buffer = new StringBuffer();
            buffer.append("{\"arg\":").append(jsonObject.toString()).append("}");
            jsonString = buffer.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            // If building the JSON fails, the base class's request body is used instead.
            jsonString = super.getRequestParams();
        }
        return jsonString;
    }

    @Override
    protected BasicResponse parseResponse(JSONObject json) {
        // Stays null when Data is missing or is not an object.
        GetCategoriesResponse response = null;
        try {
            response = new GetCategoriesResponse(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

    public static class GetCategoriesResponse extends BasicResponse {

        private CategoryDTONew dto;

        public CategoryDTONew getDto() {
            return dto;
        }

        public GetCategoriesResponse(JSONObject json) throws JSONException {
            super(json);
            JSONObject mainJson = json.getJSONObject("Data");
            // Data is turned back into text so GsonUtil can map the whole object in one pass.
            dto = GsonUtil.parseMessage(mainJson.toString(), CategoryDTONew.class);

        }

    }
}
