/*
 * Builds the request and parses the reply for the user-and-app info call. The constructor stores
 * the user id and app id. getRequestParams adds an anonymity flag and a client type and wraps them
 * in an arg envelope. parseResponse turns the reply's Data object into a UserInfo held by
 * GetUserInfoResponse.
 */
package com.ixririo.publiccomponent.usermanage;

import com.jh.common.login.ILoginService;
import com.jh.util.GsonUtil;
import com.ixririo.publiccomponent.netbase.BBStoryServerAPI;
import com.ixririo.publiccomponent.netbase.BasicResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 功能描述：获取用户信息
 * 
 */
public class UserGetUserInfoAPI extends BBStoryServerAPI {

	private static final String RELATIVE_URL = "/Pelmedor.AMP.MVP.SV.UserSV.svc/GetUserAndAppInfo";
	
	private String userId;
	private String appId;

	public UserGetUserInfoAPI( String userId,String appId) {
		super(RELATIVE_URL);
		this.userId = userId;
		this.appId = appId;
	}

	@Override
	protected String getRequestParams() {
		String param = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("AppId", appId);
			jsonObject.put("UserId", userId);
			// The flag is read when the request body is built, not when the API object is made, so
			// it is true whenever no user is logged in at send time.
			jsonObject.put("IsAnonymousUser", !ILoginService.getIntance().isUserLogin());
			jsonObject.put("ClientType", 2);
			
			StringBuffer arg = new StringBuffer();
			arg.append("{\"arg\":").append(jsonObject.toString()).append("}");
			return arg.toString();
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		// Reached only when building the JSON throws, and falls back to the base class parameters.
		return super.getRequestParams();
	}

	@Override
	protected BasicResponse parseResponse(JSONObject jsonObj) {
		try {
			return new GetUserInfoResponse(jsonObj);
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		return super.parseResponse(jsonObj);
	}
	
	
	public static class GetUserInfoResponse extends BasicResponse{
		private UserInfo mUserInfo;
		
		public GetUserInfoResponse(JSONObject jsonObject) throws JSONException{
			super(jsonObject);
			// getJSONObject throws when Data is missing, which sends parseResponse to the base
			// response; if Gson parsing yields null, mUserInfo stays null.
			jsonObject = jsonObject.getJSONObject("Data");
			UserReturnDTO dto = GsonUtil.parseMessage(jsonObject.toString(), UserReturnDTO.class);
			if (dto != null) {
				mUserInfo = dto.toUserInfo();
			}
		}
		
		/**
		 * Despite its name, returns the parsed UserInfo, or null when Data produced no DTO.
		 */
		public UserInfo getHistoryId() {
			return mUserInfo;
		} 
	}
	
}
