/*
 * Adds the shared story message handler to the application's socket message center at startup.
 */
package com.ixririo.publiccomponent;

import android.app.Application;

import com.ixririo.publiccomponent.push.MVPMessageHandler;
import com.jh.common.messagecenter.protocal.SocketApi;
import com.jh.component.AppInit;

/**
 * Registers the story messages' handler with the message center.
 */
public class MVPPublicComponentApp implements AppInit {

	/**
	 * The server host argument is not used here.
	 */
	@Override
	public void initApp(Application application, String JHServerHost) {
		SocketApi.getInstance(application).addMessageHandler(MVPMessageHandler.getInstance());
}

}
