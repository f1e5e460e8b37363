/*
 * Lazily created singleton around UserInfoDao that resolves a topic author's display name or
 * header icon. getNoticeWriter first asks CCPAppinit whether notices are foreign and, if not,
 * looks the user up in the DAO, falling back to a shortened user id for names.
 */
package com.jh.ccp.utils;

import android.content.Context;
import android.text.TextUtils;

import com.jh.ccp.CCPAppinit;
import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.ccp.bean.UserInfoDTO;
import com.jh.ccp.dao.UserInfoDao;

public class UserInfoUtil {

    private Context mContext;
    /**
     * Shared by every caller once built by getInstance.
     */
    private static UserInfoUtil mInstance = null;
    private UserInfoDao mUserInfo;
    
    /**
     * The context argument is kept in mContext and the DAO is built from it.
     */
    private UserInfoUtil(Context context){
        // Only the context from the first getInstance call is kept; later calls with another
        // context reuse this one.
        mContext = context;
        mUserInfo = UserInfoDao.getInstance(mContext);
    }
    
    /**
     * 获取实例
     * @param context
     * @return
     */
    public static synchronized UserInfoUtil getInstance(Context context) {
        
        if(mInstance == null){
            mInstance = new UserInfoUtil(context);
        }
        return mInstance;
    }
    public String getNoticeWriter(String topicUserid,boolean isName) {
        String topicright = null;
        // 如果是外网
        CCPAppinit cCPAppinit=CCPAppinit.getInstance(mContext);
        // When this flag is set the result is null whatever arguments are given.
        if (cCPAppinit.isNoticeForeign()) {
            OrgUserInfoDTO orgUserInfoDTO = OrgUserInfoDTO.getInstance(); 
            orgUserInfoDTO.getUserId();
            topicright = null;
        } else {
            // 如果是内网
            UserInfoDTO userDto = mUserInfo.getUserInfo(topicUserid);
            if (userDto != null) {
                String userName = userDto.getName();
                if (isName) {
                    topicright = userName;
                } else {
                    String headericon = userDto.getHeaderIcon();
                    // An empty or null icon leaves the result null.
                    if (!TextUtils.isEmpty(headericon)) {
                        topicright = headericon;
                    }
                }

            } else {
                if (isName) {
                    // Precondition: topicUserid must hold at least five characters or substring
                    // throws StringIndexOutOfBoundsException; for example "abcdef123" gives
                    // "abcde".
                    topicright = topicUserid.substring(0, 5);
                } else {
                    topicright = null;
                }
            }
        }

        return topicright;
    }
}
