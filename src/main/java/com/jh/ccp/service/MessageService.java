/*
 * Keeps message sockets open while the user is logged in. On creation it loads the org user info
 * and reads that user's status code. Code 3 or 4 opens a socket with flag false, but only when
 * initDefaultSocket() returns true. Code 1 opens a socket with flag true, and code 2 opens both.
 * Any other code, or a logged-out user, opens nothing. onDestroy closes all sockets.
 */
package com.jh.ccp.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.ccp.plug_in.PlatformPlug_in;
import com.jh.ccp.utils.StoreUtils;
import com.jh.chatPlatformInterface.model.CCPAppConfig;
import com.jh.common.login.SharedPreferencesUtil;

public class MessageService extends Service {

	@Override
	public void onCreate() {
		if(SharedPreferencesUtil.getInstance().isLogin()){
	        // Runs before OrgUserInfoDTO.getInstance().getUserId() is read on the next line.
	        StoreUtils.getInstance().getOrgUserInfo(this);
	        int mUserCode = StoreUtils.getInstance().getUserStatusCode(this, OrgUserInfoDTO.getInstance().getUserId());
			if(mUserCode == 4 || mUserCode == 3){
				//团员以外，打开demo socket
				if (PlatformPlug_in.getInstance().getInitDefault()
						.initDefaultSocket()) {
					PlatformPlug_in.getInstance().openSocket(this, false,
							CCPAppConfig.getAppId());
				}
			}else if(mUserCode == 1){
				//组内，打开平台socket
				PlatformPlug_in.getInstance().openSocket(this, true, CCPAppConfig.getAppId());
			}else if(mUserCode == 2){
				//同组，打开demo socket和平台socket
				PlatformPlug_in.getInstance().openSocket(this, true, CCPAppConfig.getAppId());
				if (PlatformPlug_in.getInstance().getInitDefault()
						.initDefaultSocket()) {
					PlatformPlug_in.getInstance().openSocket(this, false,
							CCPAppConfig.getAppId());
				}
			}
		}

		super.onCreate();
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed, which runs
		// onCreate and its socket setup again.
		return START_STICKY;
	}	
	@Override
	public IBinder onBind(Intent intent) {

		// Started only, never bound.
		return null;
	}

	@Override
	public void onDestroy() {
		PlatformPlug_in.getInstance().closeAllSocket();
		super.onDestroy();
	}

}
