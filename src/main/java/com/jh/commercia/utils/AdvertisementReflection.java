/*
 * One static call hands a list of ad reports to a class that is found by name at run time. The
 * lookup is repeated on every call and nothing is cached.
 */
package com.jh.commercia.utils;

import android.content.Context;

import com.jinhe.publicAdvertisementInterface.bean.AdsSubmitRequestDTO;

import java.util.List;

/**
 * Reaches the advertisement component by reflection, so that the news runs without it: the
 * impressions of the advertisements among the news go to its operate manager, or nowhere when the
 * component is not in the app.
 */
public class AdvertisementReflection {
	private static final String SUBMIT_CLASS = "com.jh.advertisement.manager.AdvertiseOperateManager";

	public static void submitAdvertise(Context context, List<AdsSubmitRequestDTO> infos) {
		try {
			Class<?> manager = Class.forName(SUBMIT_CLASS);
			// The static getInstance gives the receiver for submitAdvertise. A missing class or
			// method, or an exception thrown inside either call, ends in the catch, and the
			// reports are dropped.
			manager.getMethod("submitAdvertise", Context.class, List.class)
					.invoke(manager.getMethod("getInstance").invoke(null), context, infos);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
