/*
 * Sends the CreateReply request under a comment. The constructor stores the comment id, the
 * content, the place data and both user ids, getRequestParams wraps them as {"arg":{...}}, and
 * parseResponse reads the new reply's id from Data. Each step falls back to the superclass method
 * if its JSON handling throws.
 */
package com.ixririo.publiccomponent.comment.net;

import com.ixririo.publiccomponent.netbase.BBStoryServerAPI;
import com.ixririo.publiccomponent.netbase.BasicResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发表评论回复
 */
public class CreateReplyAPI extends BBStoryServerAPI {

	private static final String CREATE_REPLY_PATH = "/Pelmedor.AMP.MVP.SV.CommentSV.svc/CreateReply";

	private String mAppId;
	private String mCommentId;
	private String mContent;
	private String mGeographicInformation;
	private String mLocation;
	private String mUserId;
	private String mReplyToUserId;

	public CreateReplyAPI(String appId, String commentId, String content,
			String geographicInformation, String location, String userId, String replyToUserId) {
		super(CREATE_REPLY_PATH);

		mAppId = appId;
		mCommentId = commentId;
		mContent = content;
		mGeographicInformation = geographicInformation;
		mLocation = location;
		mUserId = userId;
		mReplyToUserId = replyToUserId;
	}

	@Override
	protected String getRequestParams() {
		JSONObject jsonArg = new JSONObject();
		try {
			jsonArg.put("AppId", mAppId);
			jsonArg.put("CommentId", mCommentId);
			jsonArg.put("Content", mContent);
			jsonArg.put("GeographicInformation", mGeographicInformation);
			jsonArg.put("location", mLocation);
			jsonArg.put("UserId", mUserId);
			// ReplyToUserId is sent only when the caller passes a non-null id; with null, the arg
			// object has no such key.
			if (mReplyToUserId != null) {
				jsonArg.put("ReplyToUserId", mReplyToUserId);
			}

			StringBuffer sb = new StringBuffer();
			// Example: comment id c and content hi end up as CommentId c and Content hi inside the
			// arg object, next to the other fields.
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
			CreateReplyResponse response = new CreateReplyResponse(jsonObject);
			return response;
		} catch (JSONException e) {
			e.printStackTrace();
			return super.parseResponse(jsonObject);
		}
	}

	/**
	 * 封装报文返回数据类
	 */
	public static class CreateReplyResponse extends BasicResponse {
		private String replyId;

		public CreateReplyResponse(JSONObject jsonObject) throws JSONException {
			super(jsonObject);
			// A reply with no Data throws here, and parseResponse then returns the base parse.
			replyId = jsonObject.getString("Data");
		}

		public String getReplyId() {
			return replyId;
		}
	}
}
