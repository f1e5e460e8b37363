package com.ixririo.publiccomponent;

import android.app.Application;

import com.jh.component.AppInit;

/**
 * Has no startup work; initApp does nothing.
 */
public class MVPPublicComponentApp implements AppInit {

	@Override
	public void initApp(Application application, String JHServerHost) {
}

}
