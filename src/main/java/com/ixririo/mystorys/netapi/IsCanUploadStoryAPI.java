/*
 * Checks with the app service whether another story may be uploaded, sending an
 * IsAppOverStorageDTO and reading back a single flag. The DTO given at construction is serialized
 * by GsonUtil inside an arg wrapper. The reply is read into IsCanUploadResponseAPI.
 */
package com.ixririo.mystorys.netapi;

import com.jh.util.GsonUtil;
import com.ixririo.mystorys.entity.IsAppOverStorageDTO;
import com.ixririo.publiccomponent.netbase.BBStoryServerAPI;
import com.ixririo.publiccomponent.netbase.BasicResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户应用间是否能够再上传一个新的故事
 */

public class IsCanUploadStoryAPI extends BBStoryServerAPI {

    private static final String RELATIVE_URL = "/Pelmedor.AMP.MVP.SV.AppSV.svc/IsAppOverStorage";
    private IsAppOverStorageDTO mStory;

    public IsCanUploadStoryAPI(IsAppOverStorageDTO story) {
        super(RELATIVE_URL);
        mStory = story;
    }

    /**
     * There is no try block here: the DTO's Gson form is placed under arg as is, giving
     * {"arg":{...}}.
     */
    @Override
    protected String getRequestParams() {
        StringBuffer sb = new StringBuffer();
        sb.append("{\"arg\":").append(GsonUtil.format(mStory)).append("}");
        return sb.toString();
    }

    /**
     * Catches any Exception, not only JSONException, before falling back to the base parse.
     */
    @Override
    protected BasicResponse parseResponse(JSONObject jsonObj) {
        BasicResponse response = null;
        try {
            response = new IsCanUploadResponseAPI(jsonObj);
        } catch (Exception e) {
            e.printStackTrace();
            response = super.parseResponse(jsonObj);
        }

        return response;
    }

    public static  class IsCanUploadResponseAPI extends BasicResponse{
        private  boolean isSuccess;
        public boolean getIsSuccess() {
            return isSuccess;
        }
        public IsCanUploadResponseAPI(JSONObject jsonObject)
                throws JSONException {
            super(jsonObject);
            // Reads IsSuccess from the top level of the reply, not from Data. getBoolean throws if
            // the key is missing.
            isSuccess = jsonObject.getBoolean("IsSuccess");
        }
    }

}
