/*
 * Implementations receive the running Application and a configuration string when started.
 */
package com.jh.component;

import android.app.Application;

/**
 * Start-up hook of a component; the application calls it once for each component named in the
 * component asset.
 */
public interface AppInit {
	void initApp(Application application, String config);
}
