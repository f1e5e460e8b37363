/*
 * Requests a category list from the GetCategories endpoint and turns the reply into
 * MediaCategoryDTO objects. The request body is built from the app id and an optional parent id,
 * wrapped under an arg key. The reply's Data array becomes the list held by GetCategoriesResponse.
 */
package com.ixririo.category.netapi;

import android.text.TextUtils;

import com.jh.util.GsonUtil;
import com.ixririo.publiccomponent.entity.MediaCategoryDTO;
import com.ixririo.publiccomponent.netbase.BBStoryServerAPI;
import com.ixririo.publiccomponent.netbase.BasicResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取栏目列表接口
 */
public class GetCategoriesAPI extends BBStoryServerAPI {

    private String mAppId;
    /**
     * Null when the one-argument constructor is used, so no ParentId is sent.
     */
    private String mParentId;

    private static final String RELATIVE_URL = "/Pelmedor.AMP.MVP.SV.CategorySV.svc/GetCategories";

    /**
     * 
     * @param appId
     */
    public GetCategoriesAPI(String appId) {
        super(RELATIVE_URL);
        mAppId = appId;
    }

    /**
     * @param appId
     * @param parentId
     *            栏目id
     */
    public GetCategoriesAPI(String appId, String parentId) {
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
            // A null or empty parent id leaves ParentId out, so the request carries only AppId.
            if (!TextUtils.isEmpty(mParentId)) {
                jsonObject.put("ParentId", mParentId);
            }
            StringBuffer buffer = new StringBuffer();
            // The arguments go under an arg key, e.g. {"arg":{"AppId":"a1","ParentId":"p1"}}.
            buffer.append("{\"arg\":").append(jsonObject.toString()).append("}");
            jsonString = buffer.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            // If building the JSON fails, the base class's request body is sent instead.
            jsonString = super.getRequestParams();
        }
        return jsonString;
    }

    @Override
    protected BasicResponse parseResponse(JSONObject json) {
        // Stays null when the reply cannot be parsed, so the caller receives null rather than a
        // response.
        GetCategoriesResponse response = null;
        try {
            response = new GetCategoriesResponse(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

    public static class GetCategoriesResponse extends BasicResponse {

        private List<MediaCategoryDTO> mCategoryList = new ArrayList<MediaCategoryDTO>();

        public GetCategoriesResponse(JSONObject json) throws JSONException {
            super(json);
            // getJSONArray throws when Data is missing or is not an array, and that aborts the
            // whole response.
            JSONArray jsonArray = json.getJSONArray("Data");
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    // getString gives each element's JSON text for GsonUtil to map. An element
                    // that raises JSONException is logged and skipped, so the list can be shorter
                    // than Data.
                    MediaCategoryDTO category = GsonUtil.parseMessage(
							jsonArray.getString(i).toString(),
                            MediaCategoryDTO.class);
                    mCategoryList.add(category);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * 获栏目列表
         */
        public List<MediaCategoryDTO> getCategoryList() {
            return mCategoryList;
        }
    }
}
