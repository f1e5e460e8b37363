/*
 * Fetches a page of audited stories for an app and parses the reply's Data object into an
 * AuditStoryListsDTO with Gson. The three constructors differ only in how many of app id, last id
 * and count they set. Fields that are not set keep their defaults: a null last id and a count of
 * 0. getRequestParams reads these fields when the request is built, and parseResponse builds the
 * typed response.
 */
package com.ixririo.mystorys.netapi;

import android.text.TextUtils;

import com.jh.util.GsonUtil;
import com.ixririo.mystorys.entity.AuditStoryListsDTO;
import com.ixririo.publiccomponent.netbase.BBStoryServerAPI;
import com.ixririo.publiccomponent.netbase.BasicResponse;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * /Pelmedor.AMP.MVP.SV.UserSV.svc/GetAppAuditStoryList应用下的审核的故事列表
 * 【参  数】string AppId 应用Id
 *          int Count 获取条数
 *          string LastId 上一屏中最后一个审核号
 */

public class GetAppAuditStoryListAPI extends BBStoryServerAPI{
    private String mAppId;
    private String mLastId;
    private int mCount;
    private static final String AUDITSTORY_URL = "/Pelmedor.AMP.MVP.SV.UserSV.svc/"+"GetAppAuditStoryList";
    public GetAppAuditStoryListAPI(String appId) {
        super(AUDITSTORY_URL);
        mAppId = appId;
    }
    
    public GetAppAuditStoryListAPI(String appId , String lastId){
        super(AUDITSTORY_URL);
        mAppId = appId;
        mLastId = lastId;
    }
    public GetAppAuditStoryListAPI(String appId , String lastId , int count){
        super(AUDITSTORY_URL);
        mAppId = appId;
        mLastId = lastId;
        mCount = count;
    }

    /**
     * LastId is left out when it is null or empty. Count is always sent, so the one- and
     * two-argument constructors send 0, as in {"arg":{"AppId":"a1","Count":0}}. Any Exception, not
     * only JSONException, falls back to the base class parameters.
     */
    @Override
    protected String getRequestParams() {
        String params ="";
        JSONObject jsonObj = new JSONObject();
        StringBuffer sb = new StringBuffer();
        try {
            jsonObj.put("AppId", mAppId);
            if(!TextUtils.isEmpty(mLastId)){
                jsonObj.put("LastId", mLastId);
            }
            jsonObj.put("Count", mCount);
            sb.append("{\"arg\":").append(jsonObj.toString()).append("}");
            params = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            params = super.getRequestParams();
        }
        return params;
    }

    /**
     * Unlike most parsers here, a JSONException yields null rather than the base class response,
     * so callers receive null when the reply cannot be read.
     */
    @Override
    protected BasicResponse parseResponse(JSONObject jsonObj) {
        BasicResponse response = null;
        try {
                response = new GetAppAuditStoryListResponse(jsonObj);
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }
    
    public static class GetAppAuditStoryListResponse extends BasicResponse{
        private AuditStoryListsDTO dto;
        public AuditStoryListsDTO getDto() {
            return dto;
        }
        
        /**
         * getJSONObject throws when Data is missing or is not an object, which leads to the null
         * result in parseResponse.
         */
        public GetAppAuditStoryListResponse(JSONObject jsonObject)
                throws JSONException {
            super(jsonObject);
            JSONObject dataObj = jsonObject.getJSONObject("Data");
            dto = GsonUtil.parseMessage(dataObj.toString(), AuditStoryListsDTO.class);
        }
        
    }

}
