/*
 * Requests a page of stories for an app, optionally filtered by category and creator, and maps the
 * reply's Data array into CategoryStoryResponseDTO objects. Paging is anchor based: an empty
 * LastId asks for the first page, and a non-empty one continues after that story in the chosen
 * sort order. Optional filters are left out of the body when they are null or empty. A
 * JSONException during building or top-level parsing falls back to the base class defaults.
 */
package com.ixririo.publiccomponent.netapi;

import android.text.TextUtils;

import com.jh.util.GsonUtil;
import com.ixririo.publiccomponent.entity.CategoryStoryResponseDTO;
import com.ixririo.publiccomponent.netbase.BBStoryServerAPI;
import com.ixririo.publiccomponent.netbase.BasicResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetStoryListAPI extends BBStoryServerAPI {

    private static final String GET_STORY_LIST_PATH = "/Pelmedor.AMP.MVP.SV.StorySV.svc/GetStoryList";
    //入参
    // 应用id
    private String mAppId;
    // 分类ID集合
    private List<String> mCategoryIds;
    // 创建者userID集合
    private List<String> mCreatorIds;
    //排序类型:0 - 发表时间,1 - 修改时间,2 - 点赞数,3 - 消息数,4评论数, 5阅读数
    private int mSortBy;
    // 排序方向，true:正排序, false:逆排序
    private boolean mIsAsc;
    // 本次分页请求的条数
    private int mCount;
    // 分页参数，为空表示第一页，非空表示请求下一页的锚点, 前一次请求返回的集合中排序属性最差的一条的原始ID
    private String mLastId;

    public GetStoryListAPI(String appId, int sortBy, boolean isAsc, int count, String lastId, List<String> categoryIds, List<String> creatorIds) {
        super(GET_STORY_LIST_PATH);
        mAppId = appId;
        mSortBy = sortBy;
        mIsAsc = isAsc;
        mCount = count;
        mLastId = lastId;
        mCategoryIds = categoryIds;
        mCreatorIds = creatorIds;
    }

    @Override
    protected String getRequestParams() {
        StringBuffer buffer = new StringBuffer();
        JSONObject params = new JSONObject();
        try {
            params.put("AppId", mAppId);
            // A null or empty category list leaves CategoryIds out of the body, so the server
            // applies no category filter.
            if (mCategoryIds !=null && mCategoryIds.size()>0) {
                // Category ids are turned into JSON text by Gson and parsed back into a JSONArray.
                // Creator ids below are copied one by one. Both produce arrays of strings.
                JSONArray jsonArray = new JSONArray(GsonUtil.format(mCategoryIds));
                params.put("CategoryIds", jsonArray);
            }
            if (mCreatorIds !=null && mCreatorIds.size()>0) {
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < mCreatorIds.size(); i++) {
                    jsonArray.put(mCreatorIds.get(i));
                }
                params.put("CreatorIds", jsonArray);
            }
            params.put("SortBy", mSortBy);
            params.put("IsAsc", mIsAsc);
            params.put("Count", mCount);
            // A null or empty mLastId leaves LastId out of the body, and this is how the first
            // page is requested.
            if (!TextUtils.isEmpty(mLastId)) {
                params.put("LastId", mLastId);
            }
            // As with the other endpoints, the parameters are wrapped as {"arg":{...}}.
            buffer.append("{\"arg\":").append(params.toString()).append("}");
        } catch (JSONException e) {
            e.printStackTrace();
            return super.getRequestParams();
        }
        return buffer.toString();
    }

    @Override
    protected BasicResponse parseResponse(JSONObject json) {
        BasicResponse response;
        try {
            response = new GetStoryListResponse(json);
        } catch (JSONException e) {
            e.printStackTrace();
            response = super.parseResponse(json);
        }
        return response;
    }

    public static class GetStoryListResponse extends BasicResponse {

        /**
         * Created when the object is built, so getStoryList never returns null even when Data is
         * an empty array.
         */
        private List<CategoryStoryResponseDTO> mGetStoryList = new ArrayList<CategoryStoryResponseDTO>();

        public GetStoryListResponse(JSONObject json) throws JSONException {
            super(json);
            // A missing or non-array Data throws here and aborts the whole response, unlike a
            // failure on a single element below.
            JSONArray obj = json.getJSONArray("Data");

            for (int i = 0; i < obj.length(); i++) {
                try {
                    // A JSONException on one element is logged and that story is skipped, so the
                    // list can be shorter than Data.
                    CategoryStoryResponseDTO g = GsonUtil.parseMessage(obj.getString(i).toString(), CategoryStoryResponseDTO.class);
                    mGetStoryList.add(g);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            System.err.println();


        }

        public List<CategoryStoryResponseDTO> getStoryList() {
            return mGetStoryList;
        }
    }
}
