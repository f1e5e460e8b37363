/*
 * Sends the DeleteReply request for one reply and user, and keeps the full reply text for the
 * caller. getRequestParams and parseResponse each fall back to the superclass result when their
 * JSON work throws.
 */
package com.ixririo.publiccomponent.comment.net;

import com.ixririo.publiccomponent.netbase.BBStoryServerAPI;
import com.ixririo.publiccomponent.netbase.BasicResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除评论回复
 */
public class DeleteReplyAPI extends BBStoryServerAPI {
	
	private static final String DEL_REPLY_PATH = "/Pelmedor.AMP.MVP.SV.CommentSV.svc/DeleteReply";
    private String mAppId;
    private String mUserId;
    private String mReplyId;
    

    public DeleteReplyAPI(String appId,String userId,String replyId){
        super(DEL_REPLY_PATH);
        mAppId = appId;
        mUserId = userId;
        mReplyId = replyId;
    }

    @Override
    protected String getRequestParams() {
        JSONObject jsonArg = new JSONObject();
        try {
            // The body is the plain object with the lower camel case keys appId, userId and
            // replyId, not wrapped under arg.
            jsonArg.put("appId", mAppId);
            jsonArg.put("userId", mUserId);
            jsonArg.put("replyId", mReplyId);
            
            return jsonArg.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            
            return super.getRequestParams();
        }
    }

    @Override
    protected BasicResponse parseResponse(JSONObject jsonObject) {
        try {
            MyDeleteReplyAPI response = new MyDeleteReplyAPI(jsonObject);
            return response;
        } catch (JSONException e) {
            e.printStackTrace();
            return super.parseResponse(jsonObject);
        }
        
    }
    
    /**
     * 封装报文返回数据类
     */
    public static class MyDeleteReplyAPI extends BasicResponse {
        private String returnValue;

        
        public MyDeleteReplyAPI(JSONObject jsonObject) throws JSONException {
            super(jsonObject);
            // Stores the whole reply object as text, Data and all; since toString does not throw,
            // a JSONException can only come from super.
            returnValue = jsonObject.toString();
        }
        /**
         * Returns the text stored at construction; nothing in this class changes it afterwards.
         */
        public String getDelReplyValue() {
            return returnValue;
        }
    }
}
