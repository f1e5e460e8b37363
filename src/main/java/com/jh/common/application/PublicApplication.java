/*
 * At startup it hands itself to AppSystem and initialises ContextDTO. It registers location
 * collection only when the collect setting allows it. It then starts each component class named by
 * ImplerControl. A component is the result of its getInstance when it has one, otherwise a no-arg
 * instance, and it receives initApp(this, null). Each component is tried separately, so a missing
 * or failing one is logged and the rest still start.
 */
package com.jh.common.application;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.collect.CollectConfig;
import com.jh.common.collect.LocationRegesiter;
import com.jh.component.getImpl.ImplerControl;

import java.lang.reflect.Method;

/**
 * The application: sets up the framework, collects the user's locations when the app is set to
 * collect user data, then calls the initApp of each component named in the
 * component asset.
 */
public class PublicApplication extends Application {
	private static final String TAG = "PublicApplication";
	private Activity rootActivity;

	@Override
	public void onCreate() {
		super.onCreate();
		AppSystem.getInstance().setContext(this);
		ContextDTO.init(this);
		if (CollectConfig.isUserDataCollectionEnabled()) {
			LocationRegesiter.regesiterListener(this);
		}
		for (String className : ImplerControl.getInstance().getAppInits()) {
			try {
				Class<?> cls = Class.forName(className);
				Object component;
				try {
					// Components such as the chat one keep a private constructor behind getInstance.
					component = cls.getMethod("getInstance").invoke(null);
				} catch (NoSuchMethodException e) {
					component = cls.newInstance();
				}
				Method initApp = cls.getMethod("initApp", Application.class, String.class);
				// A class without initApp(Application, String) falls into the general catch and is
				// logged as a failed start.
				initApp.invoke(component, this, null);
			} catch (ClassNotFoundException e) {
				Log.w(TAG, "component not in the build, skipped: " + className);
			} catch (Exception e) {
				Log.e(TAG, "component failed to start: " + className, e);
			}
		}
	}

	public void setRootActivity(Activity rootActivity) {
		this.rootActivity = rootActivity;
	}
}
