/*
 * Sends the DeleteComment request for one comment and user, and keeps the whole reply as text.
 * getRequestParams builds the body and parseResponse wraps the reply in a MyDeleteCommentAPI; each
 * returns the superclass result if its JSON step throws.
 */
package com.ixririo.publiccomponent.comment.net;

import com.ixririo.publiccomponent.netbase.BBStoryServerAPI;
import com.ixririo.publiccomponent.netbase.BasicResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除评论
 */
public class DeleteCommentAPI extends BBStoryServerAPI {
	
	private static final String DEL_COMMENT_PATH = "/Pelmedor.AMP.MVP.SV.CommentSV.svc/DeleteComment";
    private String mAppId;
    private String mUserId;
    private String mCommentId;
    

    public DeleteCommentAPI(String appId,String userId,String commentId){
        super(DEL_COMMENT_PATH);
        mAppId = appId;
        mUserId = userId;
        mCommentId = commentId;
    }

    @Override
    protected String getRequestParams() {
        JSONObject jsonArg = new JSONObject();
        try {
            // Keys are lower camel case, and the object is sent bare, without the {"arg": ...}
            // wrapper that the create calls use.
            jsonArg.put("appId", mAppId);
            jsonArg.put("userId", mUserId);
            jsonArg.put("commentId", mCommentId);
            
            return jsonArg.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            
            return super.getRequestParams();
        }
    }

    @Override
    protected BasicResponse parseResponse(JSONObject jsonObject) {
        try {
            MyDeleteCommentAPI response = new MyDeleteCommentAPI(jsonObject);
            return response;
        } catch (JSONException e) {
            e.printStackTrace();
            return super.parseResponse(jsonObject);
        }
        
    }
    
    /**
     * 封装报文返回数据类
     */
    public static class MyDeleteCommentAPI extends BasicResponse {
        private String returnValue;

        
        public MyDeleteCommentAPI(JSONObject jsonObject) throws JSONException {
            super(jsonObject);
            // Keeps the entire reply JSON as a string rather than just Data. toString does not
            // throw, so any JSONException here comes from the BasicResponse constructor.
            returnValue = jsonObject.toString();
        }
        public String getDelCommentValue() {
            return returnValue;
        }
    }
}
