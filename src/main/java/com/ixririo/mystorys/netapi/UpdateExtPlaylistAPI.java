/*
 * Updates a playlist's name and, optionally, its story entries through the playlist service. The
 * two constructors differ only in whether a story entry list is stored. getRequestParams adds each
 * optional field only when it is present and wraps the object under arg. The reply is handed back
 * through the base class parse.
 */
package com.ixririo.mystorys.netapi;

import android.text.TextUtils;

import com.jh.util.GsonUtil;
import com.ixririo.publiccomponent.entity.UpdateStoryEntity;
import com.ixririo.publiccomponent.netbase.BBStoryServerAPI;
import com.ixririo.publiccomponent.netbase.BasicResponse;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateExtPlaylistAPI extends BBStoryServerAPI {

    private static final String UPDATE_LIST_PATH = "/Pelmedor.AMP.MVP.SV.PlaylistSV.svc/Update";

    private String mAppId;

    private String mId;

    private String mName;

    private List<UpdateStoryEntity> mStoryEntries ;

    public UpdateExtPlaylistAPI(String appId, String id, String name) {
        super(UPDATE_LIST_PATH);
        mAppId = appId;
        mId = id;
        mName = name;
    }

    public UpdateExtPlaylistAPI(String appId,String id, String name, List<UpdateStoryEntity> storyEntries) {
        super(UPDATE_LIST_PATH);
        mAppId = appId;
        mId = id;
        mName = name;
        mStoryEntries = storyEntries;
    }
    /**
     * Name is dropped when null or empty, and StoryEntries is dropped when the list is null, so
     * the three-argument constructor never sends entries. An empty list is still sent. Example
     * with no name: {"arg":{"AppId":"a1","Id":"p1"}}. StringBuffer.append uses the JSONObject's
     * toString.
     */
    @Override
    protected String getRequestParams() {

        String params = "";
        JSONObject jsonObj = new JSONObject();
        StringBuffer sb = new StringBuffer();
        try {
            jsonObj.put("AppId", mAppId);
            jsonObj.put("Id", mId);
            if(!TextUtils.isEmpty(mName)){
                jsonObj.put("Name", mName);
            }
            if(mStoryEntries != null){
                jsonObj.put("StoryEntries", GsonUtil.format(mStoryEntries));
            }
            sb.append("{\"arg\":").append(jsonObj).append("}");
            params = sb.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            params = super.getRequestParams();
        }
        return params;
    }

    /**
     * Returns the base class parse of the reply in every case, whether or not
     * MyUpdateExtPlaylistAPI can be built from it.
     */
    @Override
    protected BasicResponse parseResponse(JSONObject jsonObj) {
        try {
            new MyUpdateExtPlaylistAPI(jsonObj);
        } catch (JSONException e) {

            e.printStackTrace();
        }
        return super.parseResponse(jsonObj);
    }
    
    public static class MyUpdateExtPlaylistAPI extends BasicResponse {

        private String returnValue;

        /**
         * Stores the whole reply JSON as text.
         */
        public MyUpdateExtPlaylistAPI(JSONObject jsonObject) throws JSONException {
            super(jsonObject);

            returnValue = jsonObject.toString();
        }

        public String getUpdateReValue() {
            return returnValue;
        }
    }

}
