/*
 * Builds the request for the category-tree endpoint and parses the reply into a list of category
 * tree entries. The constructor passes the path to the base API class. getRequestParams serializes
 * the app id and the cascade flag. parseResponse turns the reply's "Data" array into a
 * GetCategoryTreeListResponse. Both overrides fall back to the base-class behaviour when JSON
 * handling throws.
 */
package com.ixririo.publiccomponent.record.netapi;

import com.jh.util.GsonUtil;
import com.ixririo.publiccomponent.netbase.BBStoryServerAPI;
import com.ixririo.publiccomponent.netbase.BasicResponse;
import com.ixririo.publiccomponent.record.entity.CategoryTreeDTO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCategoryTreeListAPI extends BBStoryServerAPI {

    /** 按照Category的层次结构返回Category集合 方法名称 */
    private static final String CATEGORY_TREE_LIST_PATH = "/Pelmedor.AMP.MVP.SV.CategorySV.svc/GetCategoryTreeList";

    /** AppId */
    private String mAppId;

    /** IsCascade */
    private boolean mIsCascade;

    public GetCategoryTreeListAPI(String appId, boolean isCascade) {
        super(CATEGORY_TREE_LIST_PATH);
        mAppId = appId;
        mIsCascade = isCascade;
    }

    @Override
    protected String getRequestParams() {
        String params;

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AppId", mAppId);
            jsonObject.put("IsCascade", mIsCascade);

            StringBuffer buffer = new StringBuffer();
            // The argument object is wrapped under a single "arg" key, for example
            // {"arg":{"AppId":"x","IsCascade":true}}, so the outer braces are added by hand around
            // jsonObject.
            buffer.append("{\"arg\":").append(jsonObject.toString()).append("}");
            params = buffer.toString();
        } catch(JSONException e) {
            e.printStackTrace();
            // On a JSONException the body comes from the base class rather than from a partly
            // built object.
            params = super.getRequestParams();
        }

        return params;
    }

    @Override
    protected BasicResponse parseResponse(JSONObject response) {
        BasicResponse basicResponse;
        try {
            basicResponse = new GetCategoryTreeListResponse(response);
        } catch(JSONException e) {
            e.printStackTrace();
            // If the reply has no usable "Data" array or an element is not an object, the
            // base-class parse result is returned instead.
            basicResponse = super.parseResponse(response);
        }

        return basicResponse;
    }

    public static class GetCategoryTreeListResponse extends BasicResponse {

        private List<CategoryTreeDTO> mCategoryTreeList;

        public GetCategoryTreeListResponse(JSONObject response) throws JSONException {
            super(response);

            // getJSONArray throws when "Data" is absent or is not an array, which sends control to
            // the fallback in parseResponse. An empty array yields an empty list, never null.
            JSONArray listenedListJson = response.getJSONArray("Data");

            mCategoryTreeList = new ArrayList<CategoryTreeDTO>();
            for(int i = 0; i < listenedListJson.length(); i++) {
                JSONObject listenedListJsonObject = listenedListJson.getJSONObject(i);

                // Each element is serialized back to a string and mapped to CategoryTreeDTO
                // through GsonUtil, so the list keeps the server's order.
                CategoryTreeDTO ListenedList = GsonUtil.parseMessage(listenedListJsonObject.toString(), CategoryTreeDTO.class);
                mCategoryTreeList.add(ListenedList);
            }

        }

        public List<CategoryTreeDTO> getCategoryTreeList() {
            return mCategoryTreeList;
        }
    }
}
