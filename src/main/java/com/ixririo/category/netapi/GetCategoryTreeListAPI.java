/*
 * Requests an app's category tree from the GetCategoryTreeList endpoint, optionally cascaded, and
 * parses the Data array into CategoryTreeDTO objects. The request body carries AppId and IsCascade
 * under an arg key. If parsing fails, the work falls back to the base class's parseResponse rather
 * than returning null.
 */
package com.ixririo.category.netapi;

import com.jh.util.GsonUtil;
import com.ixririo.publiccomponent.netbase.BBStoryServerAPI;
import com.ixririo.publiccomponent.netbase.BasicResponse;
import com.ixririo.publiccomponent.record.entity.CategoryTreeDTO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <br>
 * 类描述: 获取栏目树列表接口<br>
 */
public class GetCategoryTreeListAPI extends BBStoryServerAPI {
    /** 相对路径 **/
    private static final String CATEGORY_TREE_LIST_PATH = "/Pelmedor.AMP.MVP.SV.CategorySV.svc/GetCategoryTreeList";

    /** App id */
    private String mAppId;

    /** 是否级联 */
    private boolean mIsCascade;

    /**
     * 构造函数
     * 
     * @param appId
     *            App id
     * @param isCascade
     *            是否级联
     */
    public GetCategoryTreeListAPI(String appId, boolean isCascade) {
        super(CATEGORY_TREE_LIST_PATH);

        mAppId = appId;
        mIsCascade = isCascade;
    }

    /**
     * <br>
     * 功能简述:获取请求消息体<br>
     */
    @Override
    protected String getRequestParams() {
        String str = null;
        JSONObject obj = new JSONObject();

        try {
            obj.put("AppId", mAppId);
            // IsCascade is always sent as a JSON boolean, e.g.
            // {"arg":{"AppId":"a1","IsCascade":true}}.
            obj.put("IsCascade", mIsCascade);

            StringBuffer sb = new StringBuffer();
            sb.append("{\"arg\":").append(obj.toString()).append("}");
            str = sb.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            // If building the JSON fails, the base class's request body is used instead.
            str = super.getRequestParams();
        }

        return str;
    }

    /**
     * <br>
     * 功能简述:解析返回数据<br>
     * 
     * @param json
     */
    @Override
    protected BasicResponse parseResponse(JSONObject json) {
        BasicResponse response = null;

        try {
            response = new GetCategoryTreeListResponse(json);
        } catch (JSONException e) {
            e.printStackTrace();
            // After a JSONException the base parser handles the reply. The caller then gets a
            // plain BasicResponse, not a GetCategoryTreeListResponse, and must check the type
            // before casting.
            response = super.parseResponse(json);
        }
        return response;
    }

    /**
     * <br>
     * 类描述: 处理返回数据<br>
     */
    public static class GetCategoryTreeListResponse extends BasicResponse {
        /** 栏目树列表 */
        private List<CategoryTreeDTO> mCategoryTreeList;

        /**
         * 
         * 功能简述:构造函数<br>
         * 
         * @param json
         * @throws JSONException
         */
        public GetCategoryTreeListResponse(JSONObject json) throws JSONException {
            super(json);
            // A missing Data array throws here, before the list is created.
            JSONArray list = json.getJSONArray("Data");
            mCategoryTreeList = new ArrayList<CategoryTreeDTO>();

            CategoryTreeDTO listenedList;
            JSONObject obj;
            for (int i = 0; i < list.length(); i++) {
                // getJSONObject throws for any element that is not an object, so the whole
                // response fails instead of that element being skipped. Whatever GsonUtil returns
                // is added unchecked.
                obj = list.getJSONObject(i);
                listenedList = GsonUtil.parseMessage(obj.toString(), CategoryTreeDTO.class);
                mCategoryTreeList.add(listenedList);
            }
        }

        /**
         * 获取 CategoryTreeList 的值
         * 
         * @return 返回 CategoryTreeList 的值
         */
        public List<CategoryTreeDTO> getCategoryTreeList() {
            // Never null for a constructed response, and empty when Data is an empty array.
            return mCategoryTreeList;
        }

    }
}
