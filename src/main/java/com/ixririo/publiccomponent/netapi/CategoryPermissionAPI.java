/*
 * Asks the category service for the category list and builds the request entirely from global
 * state. It reads the app id from AppSystem and the user and login state from ILoginService at the
 * moment getRequestParams runs, not when the object is constructed. The reply's Data object is
 * mapped by GsonUtil into a CategoryPermissionRetDTO carried by CategoryPermissionResponse. A
 * JSONException while parsing yields null here, not the base parser's result, so callers must
 * allow a null response.
 */
package com.ixririo.publiccomponent.netapi;

import com.jh.common.app.application.AppSystem;
import com.jh.common.login.ILoginService;
import com.jh.util.GsonUtil;
import com.ixririo.publiccomponent.entity.CategoryPermissionRetDTO;
import com.ixririo.publiccomponent.netbase.BBStoryServerAPI;
import com.ixririo.publiccomponent.netbase.BasicResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryPermissionAPI extends BBStoryServerAPI{
	
	private static final String RELATIVE_URL = "/Pelmedor.AMP.MVP.SV.CategorySV.svc/GetCategoryListNotForUser";
	/**
	 * 
	 * 获取设置的分类信息接口
	 * 
	 */
	public CategoryPermissionAPI(){
		super(RELATIVE_URL);
		
	}
	
	

	@Override
	protected String getRequestParams() {
		JSONObject arg = new JSONObject();
		String requestString;

		try {
			arg.put("AppId", AppSystem.getInstance().getAppId());
			arg.put("CurUserId", ILoginService.getIntance().getLastUserId());   //CurUserId
			// IsAnonymousUser is the negation of isUserLogin, so a logged-in user sends false.
			// CurUserId is sent whatever the login state is.
			arg.put("IsAnonymousUser", !ILoginService.getIntance().isUserLogin());//IsAnonymousUser
			arg.put("ClientType", 2); //ClientType
			

			StringBuffer sb = new StringBuffer();
			sb.append("{\"arg\":");
			sb.append(arg.toString());
			sb.append("}");
			requestString = sb.toString();

		} catch (JSONException e) {
			e.printStackTrace();
			requestString = super.getRequestParams();
		}

		return requestString;
	}

	
	@Override
	protected BasicResponse parseResponse(JSONObject responseAll) {
		CategoryPermissionResponse response;
		try {
			response = new CategoryPermissionResponse(responseAll);
		} catch (JSONException e) {
			e.printStackTrace();
			System.out.println("4444444444444444");
			System.out.println("JSONException:"+e.getMessage());
			response = null;
		}

		return response;
	}
	
	
	
	
	
	public static class CategoryPermissionResponse extends BasicResponse {

		private CategoryPermissionRetDTO dto;
		public CategoryPermissionRetDTO getDto() {
			return dto;
		}

		public CategoryPermissionResponse(JSONObject responseAll)
				throws JSONException {
			super(responseAll);
			// getJSONObject throws when Data is missing or is not an object. That exception makes
			// parseResponse return null.
			dto = GsonUtil.parseMessage((responseAll.getJSONObject("Data")).toString(), CategoryPermissionRetDTO.class);
			
		}

	}

}
