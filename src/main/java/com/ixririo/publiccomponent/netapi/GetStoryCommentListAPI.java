/*
 * Builds the request body for fetching a story's comments and turns the server's reply into a list
 * of StoryComment objects. The constructor hands the endpoint path to the base class and stores
 * the query fields. getRequestParams serializes those fields into an {"arg":{...}} body, and the
 * response handler later passes the reply JSON to parseResponse, which builds a typed response
 * from its Data array. If building or parsing throws JSONException, each method falls back to the
 * base class default instead of failing the request.
 */
package com.ixririo.publiccomponent.netapi;

import com.jh.util.GsonUtil;
import com.ixririo.publiccomponent.comment.entity.StoryComment;
import com.ixririo.publiccomponent.netbase.BBStoryServerAPI;
import com.ixririo.publiccomponent.netbase.BasicResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 获取评论列表(全量或分页)
 */
public class GetStoryCommentListAPI extends BBStoryServerAPI {

    private static final String GET_STORY_COMMENT_PATH = "/Pelmedor.AMP.MVP.SV.CommentSV.svc/GetStoryCommentList";

    private String mAppId;         //应用ID
    private String mStoryId;       //故事ID
    private int mCommentCount;  //加载条数
    private String mLastId;        //上一页最后一个评论 id
    private boolean mIsFresh;      //下拉获取最新评论
    private boolean mIsWithReply;  //是否获取回复
    private int mReplyCount;    //加载回复条数

    /**
     * A value of 0 means first load and leaves LastId and IsFresh out of the body. Any other value
     * adds both, so callers paging must also set mLastId.
     */
    private int getDataType;//0 - 首次加载，非0时附带分页参数

    public GetStoryCommentListAPI(int getDataType, String mAppId, String mStoryId, int mCommentCount, String mLastId,
                                  boolean mIsFresh, boolean mIsWithReply, int mReplyCount) {
        super(GET_STORY_COMMENT_PATH);
        this.getDataType = getDataType;
        this.mAppId = mAppId;
        this.mStoryId = mStoryId;
        this.mCommentCount = mCommentCount;
        this.mLastId = mLastId;
        this.mIsFresh = mIsFresh;
        this.mIsWithReply = mIsWithReply;
        this.mReplyCount = mReplyCount;
    }

    @Override
    protected String getRequestParams() {
        String requestParams = "";
        JSONObject params = new JSONObject();
        try {
            params.put("AppId", mAppId);
            params.put("StoryId", mStoryId);
            params.put("CommentCount", mCommentCount);
            // Paging keys are sent together or not at all. For example, getDataType 1 with
            // CommentCount 10 adds LastId and IsFresh next to AppId, StoryId and CommentCount.
            if (getDataType != 0){
                params.put("LastId", mLastId);
                params.put("IsFresh", mIsFresh);
            }
            params.put("IsWithReply", mIsWithReply);
            params.put("ReplyCount", mReplyCount);

            StringBuffer buffer = new StringBuffer();
            // The server expects every parameter nested under a single "arg" key, e.g.
            // {"arg":{"AppId":...,"CommentCount":10,...}}.
            buffer.append("{\"arg\":").append(params.toString()).append("}");
            requestParams = buffer.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            // Falls back to the base class default body so the request can still be sent.
            requestParams = super.getRequestParams();
        }
        return requestParams;
    }

    @Override
    protected BasicResponse parseResponse(JSONObject json) {
        BasicResponse response;
        try {
            response = new GetStoryCommentListResponse(json);
        } catch (JSONException e) {
            e.printStackTrace();
            // Callers then receive a plain BasicResponse rather than GetStoryCommentListResponse,
            // so they must check the type before calling getStoryCommentList.
            response = super.parseResponse(json);
        }
        return response;
    }

    public static class GetStoryCommentListResponse extends BasicResponse {

        private List<StoryComment> comments;

        public GetStoryCommentListResponse(JSONObject json) throws JSONException {
            super(json);

            // Throws JSONException when Data is absent or is not an array, which makes
            // parseResponse use its fallback.
            JSONArray list = json.getJSONArray("Data");
            comments = new ArrayList<StoryComment>();
            for (int i = 0; i < list.length(); i++) {
                JSONObject obj = list.getJSONObject(i);
                // Each element is turned back into text and parsed by Gson, so the list keeps the
                // server's order and has one entry per array element.
                StoryComment storyComment = GsonUtil.parseMessage(obj.toString(), StoryComment.class);
                comments.add(storyComment);
            }
        }

        public List<StoryComment> getStoryCommentList() {
            return comments;
        }
    }
}
