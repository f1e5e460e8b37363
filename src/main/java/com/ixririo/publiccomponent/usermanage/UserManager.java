/*
 * Keeps the current user's UserInfo in a process-wide singleton, backed by a local database and,
 * when the database has no matching row, by a server request. getUserInfo reloads from the
 * database on every call and, on a miss, starts an asynchronous fetch. The fetch's callback saves
 * the user, then either moves data from the earlier user to the logged-in id or clears cached data
 * for an anonymous id. syncUserBusinessInfo repeats that migration step directly, using the user
 * returned by getUserInfo.
 */
package com.ixririo.publiccomponent.usermanage;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.login.ILoginService;
import com.ixririo.publiccomponent.db.UserDBService;
import com.ixririo.publiccomponent.netbase.BBStoryHttpResponseHandler;
import com.ixririo.publiccomponent.netbase.BBStoryRestClient;
import com.ixririo.publiccomponent.netbase.BasicResponse;
import com.ixririo.publiccomponent.util.NetworkUtils;
import com.ixririo.publiccomponent.util.StoryOperateUtils;

/**
 * <p>
 * 功能描述：管理用户信息
 * </p>
 * 
 */
public class UserManager {
    private static UserManager manager;
    private UserInfo mUser;
    private UserDBService userDBService;

    public static UserManager getInstance() {
        if (manager == null) {
            manager = new UserManager();
        }
        return manager;

    }

    private UserManager() {
        userDBService = new UserDBService(AppSystem.getInstance().getContext());
    }

    // 设置用户信息
    public synchronized void setUserInfor(UserInfo userInfo) {
        mUser = userInfo;
    }

    // 获取用户信息
    public synchronized UserInfo getUserInfo() {
        if (mUser == null) {
        }
        // Runs on every call, so each read hits the database. On a miss the server fetch completes
        // later, so the value returned may still be the previous mUser or null.
        initUserInfoFromLocal();
        return mUser;
    }

    // 从本地数据中查询用户信息
    public void initUserInfoFromLocal() {
        UserInfo userInfo = null;
        String userID = ContextDTO.getCurrentUserId();
        // With an empty current user id the query is skipped and control goes straight to the
        // server fetch, which itself does nothing without an id.
        if (!TextUtils.isEmpty(userID))
            userInfo = userDBService.queryUserInfo(userID);
        if (userInfo == null) {// 如果没查到,去服务器获取个人信息
            getUserInfoFromServer(); // 从服务器获取用户信息

        } else {
            setUserInfor(userInfo);
        }
    }

    // 保存用户信息
    public void saveUserInfo(UserInfo user) {
        // A user without an id is ignored: neither the field nor the database is updated.
        if (null != user && !TextUtils.isEmpty(user.getmID())) {
            setUserInfor(user);
            userDBService.insertUserInfo(user);
        }

    }

    // 从服务器获取用户信息
    public void getUserInfoFromServer() {
        // Without network or without a current user id no request is made, so no callback ever
        // runs.
        if (NetworkUtils.isNetworkAvaliable(AppSystem.getInstance()
                .getContext())
                && !TextUtils.isEmpty(ContextDTO.getCurrentUserId())) {// 当前用户信息不为空，且网络可用
            UserGetUserInfoAPI userApi = new UserGetUserInfoAPI(
                    ContextDTO.getCurrentUserId(), AppSystem.getInstance()
                            .getAppId());
            BBStoryHttpResponseHandler get = new BBStoryHttpResponseHandler(
                    userApi, new BasicResponse.APIFinishCallback() {

                        @Override
                        public void onRemoteApiFinish(BasicResponse response,
                                String errMsg) {
                            UserInfo user = null;
                            // A successful reply supplies the user, who is marked anonymous when
                            // no one is logged in.
                            if (response != null && response.getStatus()) {
                                com.ixririo.publiccomponent.usermanage.UserGetUserInfoAPI.GetUserInfoResponse res = (UserGetUserInfoAPI.GetUserInfoResponse) response;
                                user = res.getHistoryId();
                                if (user != null && !ILoginService.getIntance().isUserLogin()) {
                                    user.setmAnonyUser(true);
                                }
                            } else if (!ILoginService.getIntance()
                                    .isUserLogin()) {
                                user = new UserInfo();
                                user.setmID(ContextDTO.getCurrentUserId());
                                user.setmAnonyUser(true);
                            }
                            if (user != null){

                                saveUserInfo(user);
                                // Queried after the save; the record returned is treated as the
                                // previous user whose data is moved to the login id below.
                                UserInfo oldUserInfo = userDBService.queryuserInfo(true);

                                String newUserId = ILoginService.getIntance().getLoginUserId();
                                boolean isRegister = ILoginService.getIntance().isUserLogin();
                                // For a logged-in user the steps are: clear the cache for the new
                                // id with false, move the old user's records and story info to the
                                // new id when the old id is non-empty, then broadcast
                                // Login_save_userinfo through the application context.
                                if (isRegister){
                                    userDBService.clearCacheData(newUserId,false);
                                    if(oldUserInfo!= null && !TextUtils.isEmpty(oldUserInfo.getmID())){
                                        userDBService.synAnonymityUserToLoginUser(oldUserInfo.getmID(),newUserId);
                                        StoryOperateUtils.portInfo2NewUser(oldUserInfo.getmID(),newUserId);
                                    }
                                    Intent mIntent = new Intent();
                                    mIntent.setAction("Login_save_userinfo");
                                    AppSystem.getInstance().getContext()
                                            .sendBroadcast(mIntent); // 发送广播
                                }else{
                                    // In an anonymous session the cache clear with true runs only
                                    // when the login service still returns a non-empty id.
                                    if (!TextUtils.isEmpty(newUserId)){
                                        userDBService.clearCacheData(newUserId,true);
                                    }
                                }
                            }
                        }
                    });
            BBStoryRestClient.execute(userApi);
        }

    }

    /**
     * 过渡期专用方法，只做数据同步 同步更新数据
     */
    public void syncUserBusinessInfo(Context context){
        // Goes through getUserInfo, so this also queries the database and may start a server fetch
        // whose callback runs the same migration later.
        UserInfo oldUserInfo = UserManager.getInstance().getUserInfo();
        String newUserId = ILoginService.getIntance().getLoginUserId();
        // Does nothing when the login service has no user id. Otherwise it mirrors the callback's
        // migration, but broadcasts through the given context.
        if (!TextUtils.isEmpty(newUserId)) {
            boolean isRegister = ILoginService.getIntance().isUserLogin();
            if (isRegister) {
                userDBService.clearCacheData(newUserId, false);
                if (oldUserInfo != null && !TextUtils.isEmpty(oldUserInfo.getmID())) {
                    userDBService.synAnonymityUserToLoginUser(oldUserInfo.getmID(), newUserId);
                    StoryOperateUtils.portInfo2NewUser(oldUserInfo.getmID(), newUserId);
                }
                Intent mIntent = new Intent();
                mIntent.setAction("Login_save_userinfo");
                context.sendBroadcast(mIntent);
            } else {
                if (!TextUtils.isEmpty(newUserId)) {
                    userDBService.clearCacheData(newUserId, true);
                }
            }
        }
    }

}
