/*
 * Sends the CreateComment request for a story. The constructor stores six strings and gives the
 * service path to BBStoryServerAPI, getRequestParams puts them under an arg key, and parseResponse
 * reads the new comment's id from the reply's Data. A JSON failure in either step falls back to
 * the superclass method.
 */
package com.ixririo.publiccomponent.comment.net;

import com.ixririo.publiccomponent.netbase.BBStoryServerAPI;
import com.ixririo.publiccomponent.netbase.BasicResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发表评论
 */
public class CreateCommentAPI extends BBStoryServerAPI {

	private static final String CREATE_COMMENT_PATH = "/Pelmedor.AMP.MVP.SV.CommentSV.svc/CreateComment";

	private String mAppId;
	private String mStoryId;
	private String mContent;
	private String mGeographicInformation;
	private String mLocation;
	private String mUserId;

	public CreateCommentAPI(String appId, String storyId, String content,
			String geographicInformation, String location, String userId) {
		super(CREATE_COMMENT_PATH);

		mAppId = appId;
		mStoryId = storyId;
		mContent = content;
		mGeographicInformation = geographicInformation;
		mLocation = location;
		mUserId = userId;
	}

	@Override
	protected String getRequestParams() {
		JSONObject jsonArg = new JSONObject();
		try {
			jsonArg.put("AppId", mAppId);
			jsonArg.put("StoryId", mStoryId);
			jsonArg.put("Content", mContent);
			jsonArg.put("GeographicInformation", mGeographicInformation);
			jsonArg.put("Location", mLocation);
			// On Android, putting a null value removes that key, so a null location or geographic
			// information is simply absent from arg.
			jsonArg.put("UserId", mUserId);

			StringBuffer sb = new StringBuffer();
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
			CreateCommentResponse response = new CreateCommentResponse(
					jsonObject);
			return response;
		} catch (JSONException e) {
			e.printStackTrace();
			return super.parseResponse(jsonObject);
		}
	}

	/**
	 * 封装报文返回数据类
	 */
	public static class CreateCommentResponse extends BasicResponse {
		private String commentId;

		public CreateCommentResponse(JSONObject jsonObject)
				throws JSONException {
			super(jsonObject);
			// Data is read as a string; a reply without it throws, and parseResponse returns the
			// base parse instead.
			commentId = jsonObject.getString("Data");
		}

		public String getCommentId() {
			return commentId;
		}

	}
}
