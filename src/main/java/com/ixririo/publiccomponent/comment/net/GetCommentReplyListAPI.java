/*
 * Fetches the replies to one comment. The constructor stores the app id, the comment id, a reply
 * count and a last id, and getRequestParams sends them inside an arg wrapper. parseResponse turns
 * the reply's Data object into a CommentReplyResponse through GsonUtil, and if building the body
 * or reading Data throws JSONException, the superclass result is returned instead.
 */
package com.ixririo.publiccomponent.comment.net;

import com.jh.util.GsonUtil;
import com.ixririo.publiccomponent.comment.entity.CommentReplyResponse;
import com.ixririo.publiccomponent.netbase.BBStoryServerAPI;
import com.ixririo.publiccomponent.netbase.BasicResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取指定评论的回复列表
 */
public class GetCommentReplyListAPI extends BBStoryServerAPI {
	
	private static final String GET_COMMENT_REPLY_PATH = "/Pelmedor.AMP.MVP.SV.CommentSV.svc/GetCommentReplyList";

    private String mAppId ;
    private String mCommentId;
    private int mReplyCount;
    private String mLastId;

    public GetCommentReplyListAPI(String appId, String commentId,int replyCount, String lastId) {
        super(GET_COMMENT_REPLY_PATH);
        
        mAppId = appId;
        mCommentId = commentId;
        mReplyCount = replyCount;
        mLastId = lastId;
    }

    @Override
    protected String getRequestParams() {
        JSONObject jsonArg = new JSONObject();
        try {
            jsonArg.put("AppId", mAppId);
            jsonArg.put("CommentId", mCommentId);
            // ReplyCount goes out as a JSON number, and a null LastId drops that key from arg on
            // Android.
            jsonArg.put("ReplyCount", mReplyCount);
            jsonArg.put("LastId", mLastId);
            
            StringBuffer sb = new StringBuffer();
            // Example: app a, comment c, count 10 and a null last id give
            // {"arg":{"AppId":"a","CommentId":"c","ReplyCount":10}}.
            sb.append("{\"arg\":").append(jsonArg.toString()).append("}");
            return sb.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            
            return super.getRequestParams();
        }
    }

    @Override
    protected BasicResponse parseResponse(JSONObject jsonObject) {
        try {
           GetCommentReplyListResponse response = new GetCommentReplyListResponse(jsonObject);
           return response;
        } catch (JSONException e) {
            e.printStackTrace();
            return super.parseResponse(jsonObject);
        }
    }
    
    /**
     * 封装报文返回数据类
     */
    public static class GetCommentReplyListResponse extends BasicResponse {
    	CommentReplyResponse replyResponse;
    	

        public GetCommentReplyListResponse(JSONObject jsonObject) throws JSONException {
            super(jsonObject);
            // Data must be a JSON object; an array or a missing Data throws, and parseResponse
            // falls back to the base parse.
            JSONObject jsonObject2 = jsonObject.getJSONObject("Data");
            // The object is turned back into text so that GsonUtil can map it onto
            // CommentReplyResponse.
            replyResponse = GsonUtil.parseMessage(jsonObject2.toString(), CommentReplyResponse.class);
           
        }

        public CommentReplyResponse getCommentReplyList() {
            return replyResponse;
        }
    }
}
