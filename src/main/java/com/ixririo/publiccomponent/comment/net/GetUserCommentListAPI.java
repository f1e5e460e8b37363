/*
 * Fetches one user's comments. The constructor stores the app id, user id, a comment count, a last
 * id, a with-reply flag and a reply count, and getRequestParams sends them as a bare JSON object.
 * parseResponse turns each element of the reply's Data array into a UserComment through GsonUtil,
 * and a JSON error in either step returns the superclass result.
 */
package com.ixririo.publiccomponent.comment.net;

import com.jh.util.GsonUtil;
import com.ixririo.publiccomponent.comment.entity.UserComment;
import com.ixririo.publiccomponent.netbase.BBStoryServerAPI;
import com.ixririo.publiccomponent.netbase.BasicResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取指定用户的评论列表
 */
public class GetUserCommentListAPI extends BBStoryServerAPI {
	private static final String USER_COMMENT_LIST_PATH = "/Pelmedor.AMP.MVP.SV.CommentSV.svc/GetUserCommentList";

	private String mAppId;
	private String mUserId;
	private int mCommentCount;
	private String mLastId;
	private boolean mIsWithReply;
	private int mReplyCount;

	public GetUserCommentListAPI(String appId, String userId,
			int commentCount, String lastId, boolean isWithReply,
			int replyCount) {
		super(USER_COMMENT_LIST_PATH);

		mAppId = appId;
		mUserId = userId;
		mCommentCount = commentCount;
		mLastId = lastId;
		mIsWithReply = isWithReply;
		mReplyCount = replyCount;
	}

	@Override
	protected String getRequestParams() {
		JSONObject jsonArg = new JSONObject();
		try {
			jsonArg.put("AppId", mAppId);
			jsonArg.put("UserId", mUserId);
			jsonArg.put("CommentCount", mCommentCount);
			jsonArg.put("LastId", mLastId);
			// IsWithReply goes out as a JSON boolean and both counts as numbers; unlike the
			// reply-list call, there is no arg wrapper.
			jsonArg.put("IsWithReply", mIsWithReply);
			jsonArg.put("ReplyCount", mReplyCount);

			return jsonArg.toString();
		} catch (JSONException e) {
			e.printStackTrace();

			return super.getRequestParams();
		}
	}

	@Override
	protected BasicResponse parseResponse(JSONObject jsonObject) {
		try {
			MyGetUserCommentListAPI getUserCommentListAPI = new MyGetUserCommentListAPI(
					jsonObject);
			return getUserCommentListAPI;
		} catch (JSONException e) {
			e.printStackTrace();
			return super.parseResponse(jsonObject);
		}

	}

	/**
	 * 封装报文返回数据类
	 */
	public static class MyGetUserCommentListAPI extends BasicResponse {
		private List<UserComment> userCommentList;

		public MyGetUserCommentListAPI(JSONObject jsonObject)
				throws JSONException {
			super(jsonObject);

			JSONArray jsonArray = jsonObject.getJSONArray("Data");
			userCommentList = new ArrayList<UserComment>();
			// Entries keep their order; for example, a Data array of two objects gives a two-item
			// list, and an empty array gives an empty list.
			for (int i = 0; i < jsonArray.length(); i++) {
				// getJSONObject throws if an entry is not an object, which drops the whole list
				// and falls back to the base parse.
				JSONObject jsonObject2 = jsonArray.getJSONObject(i);
				UserComment userComment = GsonUtil.parseMessage(
						jsonObject2.toString(), UserComment.class);
				userCommentList.add(userComment);
			}
		}

		public List<UserComment> getUserCommentList() {
			return userCommentList;
		}

	}
}
