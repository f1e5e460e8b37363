/*
 * Every call looks up the manager class by name, finds a public method by name and exact parameter
 * types, and invokes it with a null receiver, so the method must be static. Any failure is
 * swallowed and gives null: a missing class or method, a wrong signature, or an exception thrown
 * inside the method. Callers therefore cannot tell an absent component from a failed call.
 * hasAdvertisement checks only that the class loads.
 */
package com.jh.startpage.utils;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.jinhe.publicAdvertisementInterface.bean.AdvertiseResponseDTO;
import com.jinhe.publicAdvertisementInterface.interfaces.AdvertiseShow;

/**
 * Reaches the advertisement component by reflection, so that the start page runs without it:
 * each call goes to the static method of the same name, and does nothing when the component is
 * not in the app.
 */
public class AdvertisementReflection {
	/**
	 * Each method named below must exist on this class as a public static method with exactly the
	 * listed parameter types, or the call silently does nothing.
	 */
	private static final String ADVERTISE_CLASS = "com.jh.advertisement.manager.StartPageAdvertiseManager";

	public static boolean hasAdvertisement() {
		try {
			Class.forName(ADVERTISE_CLASS);
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	public static View executeStartLoadAdvertiseAndSetAdvertiseShow(Context context, RelativeLayout advertiseView,
			AdvertiseShow advertiseShow, View.OnClickListener onClick) {
		// Null whenever the component is absent or the call fails, so the caller must handle a
		// null view.
		return (View) invoke("executeStartLoadAdvertiseAndSetAdvertiseShow",
				new Class<?>[] { Context.class, RelativeLayout.class, AdvertiseShow.class, View.OnClickListener.class },
				context, advertiseView, advertiseShow, onClick);
	}

	public static void executeClickAdvertise(View advertiseView) {
		invoke("executeClickAdvertise", new Class<?>[] { View.class }, advertiseView);
	}

	public static void executeFillDataByFirstPage(View advertiseView, AdvertiseResponseDTO advertisebean,
			String filepath_with_url) {
		invoke("executeFillDataByFirstPage", new Class<?>[] { View.class, AdvertiseResponseDTO.class, String.class },
				advertiseView, advertisebean, filepath_with_url);
	}

	public static void executeBrowseAdvertise(View advertiseView, int type) {
		// int.class rather than Integer.class, so getMethod matches a primitive int parameter;
		// invoke unboxes the argument.
		invoke("executeBrowseAdvertise", new Class<?>[] { View.class, int.class }, advertiseView, type);
	}

	private static Object invoke(String method, Class<?>[] types, Object... args) {
		try {
			return Class.forName(ADVERTISE_CLASS).getMethod(method, types).invoke(null, args);
		} catch (Exception e) {
			return null;
		}
	}
}
