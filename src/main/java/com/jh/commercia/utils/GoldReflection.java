/*
 * Both methods look up the gold task class by name on each call. One builds an instance through
 * its (Activity, callback) constructor, and the other calls its static getNoUserEarns. Any failure
 * is swallowed and gives null or an empty list, so callers must null-check the task.
 */
package com.jh.commercia.utils;

import android.app.Activity;

import com.jh.app.util.BaseTask;
import com.jinhe.goldappInterface.interfaces.IGetNoUserEarnCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * Reaches the gold component's earnings of news by reflection, so that the news runs without it:
 * with no such component there is no task and no earning.
 */
public class GoldReflection {
	private static final String GOLD_EARN_CLASS = "com.pelmedor.gold.task.GetNoUserEarnTask";

	public static BaseTask newInstanceGetNoUserEarnTask(Activity activity, IGetNoUserEarnCallBack callBack) {
		try {
			return (BaseTask) Class.forName(GOLD_EARN_CLASS)
					.getConstructor(Activity.class, IGetNoUserEarnCallBack.class).newInstance(activity, callBack);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The element type of the returned list is unknown here, so it stays List<?>.
	 */
	public static List<?> executeGetNoUserEarns(Activity activity) {
		try {
			return (List<?>) Class.forName(GOLD_EARN_CLASS).getMethod("getNoUserEarns", Activity.class)
					.invoke(null, activity);
		} catch (Exception e) {
			return new ArrayList<Object>();
		}
	}
}
