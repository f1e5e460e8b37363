/*
 * On every broadcast, checks whether the app is in the foreground. If so, it reads the current
 * user's device-lock value and opens the lock screen when that value is set. It then starts
 * MessageService whether or not the app is in the foreground.
 */
package com.jh.ccp.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jh.ccp.activity.LockScreenActivity;
import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.ccp.utils.MessageUtils;
import com.jh.ccp.utils.StoreUtils;

public class StartServiceReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean forground = MessageUtils.isForeground(context);
		if(forground){
			StoreUtils.getInstance().getOrgUserInfo(context);
			String ownerid = OrgUserInfoDTO.getInstance().getUserId();
			String tim = StoreUtils.getInstance().getDeviceLock(context, ownerid);
			// A null value also passes this test and opens the lock screen; only the empty string
			// skips it.
			if (!"".equals(tim)) {
				Intent inte = new Intent(context, LockScreenActivity.class);
				// Needed because a receiver's context is not an activity.
				inte.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(inte);
			}
		}
		Intent serIntent = new Intent(context, MessageService.class);
		// If the service is already running, this reaches onStartCommand only, so sockets are not
		// reopened.
		context.startService(serIntent);
	}

}
