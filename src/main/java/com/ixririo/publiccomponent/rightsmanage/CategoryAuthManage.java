/*
 * Keeps an in-memory map of the category ids the current user may not access, loaded from the
 * local database for the last logged-in user. getCategoryAuthStatus answers from that map.
 * GetCategoryListNotForUser asks the server for the current list, replaces the stored rows and
 * reloads the map. The single instance keeps the context passed on its first getInstance call.
 */
package com.ixririo.publiccomponent.rightsmanage;

import android.content.Context;
import android.text.TextUtils;

import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.login.ILoginService;
import com.ixririo.publiccomponent.db.AuthCategoryDBService;
import com.ixririo.publiccomponent.entity.CategoryPermissionRetDTO;
import com.ixririo.publiccomponent.netapi.CategoryPermissionAPI;
import com.ixririo.publiccomponent.netbase.BBStoryHttpResponseHandler;
import com.ixririo.publiccomponent.netbase.BBStoryRestClient;
import com.ixririo.publiccomponent.netbase.BasicResponse;
import com.ixririo.publiccomponent.usermanage.UserInfo;
import com.ixririo.publiccomponent.usermanage.UserManager;
import com.ixririo.publiccomponent.util.NetworkUtils;

import java.util.HashMap;
import java.util.List;

/**
 * Category 权限管理
 */
public class CategoryAuthManage {
	private static CategoryAuthManage categoryAuthManage;
	private AuthCategoryDBService dbService;
	/**
	 * Keys are restricted category ids; lookups use only containsKey, so the values are never read
	 * here.
	 */
	private HashMap<String, String> authMap;
	private Context mContext;
	private CategoryAuthManage(Context context) {
		dbService = new AuthCategoryDBService(context);
		this.mContext = context;
		
		// Loading in the constructor means the map is filled before the first status query.
		initAuthCategorys();
	}
	
	public static synchronized CategoryAuthManage getInstance(Context context){
		if(categoryAuthManage == null){
			categoryAuthManage = new CategoryAuthManage(context);
		}
		return categoryAuthManage;
	}
	
	/**
	 * 获取没有权限的Category列表
	 */
	public void initAuthCategorys()
	{
		authMap = dbService.getAuthCategorys(ILoginService.getIntance().getLastUserId());
	}

   /**
    * 获取Category权限信息
    * @param categoryId 所要查询的CategoryId
    * @return Category权限信息
    */
	public boolean getCategoryAuthStatus(String categoryId){
		
		UserInfo userInfo = UserManager.getInstance().getUserInfo();
		//根据获取Category权限信息判断	
		if(userInfo != null && userInfo.ismMVPCreateMediaPermission()){
			// A user with the media-creation permission is never treated as restricted, whatever
			// the map holds.
			return false;
		}else{
			// True means restricted. A null map or an empty id gives false, so an id is blocked
			// only when it was loaded as a key.
			return authMap != null && !TextUtils.isEmpty(categoryId) && authMap.containsKey(categoryId);
		}
	}

	/**
	 * 查询所有不拥有权限的category
	 */
	public void GetCategoryListNotForUser(){
		Context context = AppSystem.getInstance().getContext();
		// When offline or when no user id is set, no request is made and the stored list and the
		// map stay as they are.
		if(NetworkUtils.isNetworkAvaliable(context)&& !TextUtils.isEmpty(ContextDTO.getCurrentUserId())){
			
			CategoryPermissionAPI api=new CategoryPermissionAPI();
			new BBStoryHttpResponseHandler(api, new BasicResponse.APIFinishCallback() {
				
				@Override
				public void onRemoteApiFinish(BasicResponse response,String displayErrMessage) {
					
					if(response != null && response.getStatus()){
						CategoryPermissionAPI.CategoryPermissionResponse resp=(CategoryPermissionAPI.CategoryPermissionResponse) response;
						CategoryPermissionRetDTO dto=resp.getDto();
						if(dto!=null){
							List<String>authList=dto.getCategoryIdListNotForUser();
							AuthCategoryDBService dbAuthCategory=new AuthCategoryDBService(AppSystem.getInstance().getContext());
							// Old rows are deleted before the insert, so an empty or null list
							// from the server clears all stored restrictions.
							dbAuthCategory.deleteAuthCategorys();
							if(authList!=null&&authList.size()>0){
								dbAuthCategory.insertAuthCategorys(authList, ILoginService.getIntance().getLastUserId());
							}
						}
						//重新加载内存中权限
						initAuthCategorys();
					}
				}
			});
			// The handler is bound to api before execute. The map is reloaded only when the
			// response status is true; a failed call leaves both the database and the map
			// unchanged.
			BBStoryRestClient.execute(api);
		}	
	}
}
