/*
 * Static helpers for the chat code: checking incoming message type codes against whitelists,
 * reading ActivityManager's running-task list to see whether this app or a given activity is in
 * front, parsing message send times, setting each chat row's display time from its neighbour, and
 * deciding whether an incoming message should raise a notification. Nothing is cached; every task
 * check reads the list as it is at the moment of the call.
 */
package com.jh.contact.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;

import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.service.AdvertiseMessageHandler;
import com.jh.publicContactinterface.callback.MessageObserver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CCCommonUtils {

	/**
	 * The private constructor keeps this a static-only class.
	 */
	private CCCommonUtils() {
	}

	/**
	 * Accepts only 1, 2, 3, 10, 60 and 70; any other value, including 0, gives false. Incoming
	 * message batches are filtered with this check before anything is saved.
	 */
	public static boolean isSupportedType(int type) {
		boolean success = false;
		switch (type) {
		case 1:
		case 2:
		case 3:
		case 10:
		case 60:
		case 70:
			success = true;
			break;
		}
		return success;
	}

	/**
	 * This list is separate and narrower: 20 passes here but not in isSupportedType, while 10, 60
	 * and 70 pass only there.
	 */
	public static boolean isAdSupportedType(int type) {
		boolean success = false;
		switch (type) {
		case 1:
		case 2:
		case 3:
		case 20:
			success = true;
			break;
		}
		return success;
	}

	public static boolean isRunningForeground(Context con) {
		android.app.ActivityManager am = (android.app.ActivityManager) con
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top task is read; with no task the app is not in front.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks == null || tasks.isEmpty()) {
			return false;
		}
		ComponentName cn = tasks.get(0).topActivity;
		String currentPackageName = cn.getPackageName();
		// An empty package name on the top activity counts as not in front.
		if (!TextUtils.isEmpty(currentPackageName)
				&& currentPackageName.equals(con.getPackageName())) {
			return true;
		}

		return false;
	}

	/**
	 * 方法描述：判断某一界面是否在前台
	 * 
	 * @param con
	 * @param activity
	 *            某一界面
	 */
	public static boolean isRunningForeground(Context con, Class<?> activity) {

		ActivityManager am = (ActivityManager) con
				.getSystemService(Context.ACTIVITY_SERVICE);

		// Walks up to 2000 tasks and stops at the first task whose top activity belongs to this
		// app. The result is true only if that top activity's class name equals the given class's
		// name, so a matching activity lower in the same task does not count.
		List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(2000);
		boolean isSame = false;
		for (ActivityManager.RunningTaskInfo taskInfo : taskList) {
			if (taskInfo.topActivity.getPackageName().equals(
					con.getPackageName())) {
				isSame = taskInfo.topActivity.getClassName().equals(
						activity.getName());
				break;
			}
		}
		return isSame;
	}

	public static Date parseDate(String sendtime) {
		Date date;
		// The pattern puts a colon before the milliseconds, so the time part reads like
		// 12:30:05:250. A new formatter is built on every call.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
		try {
			date = sdf.parse(sendtime);
		} catch (Exception e) {
			e.printStackTrace();
			// Unparseable or null input falls back to the current time instead of failing, so
			// callers always get a non-null date.
			date = new Date();
		}
		return date;
	}

	/**
	 * 根据时间来设定标题的显示
	 * 
	 * @param list
	 */
	public static void setShowTime(List<ChatMsgEntity> list) {
		if (list != null) {
			ChatMsgEntity pre = null;
			for (ChatMsgEntity e : list) {
				// The first entry, and any entry right after a type 60 message, gets its label as
				// if it had no predecessor. Every other entry's label is computed against the
				// previous entry's date.
				if (pre == null || pre.getType() == 60) {
					e.setDateChar(DateUtil.getChatMsgDate(null, e.getDate()));
				} else {
					e.setDateChar(DateUtil.getChatMsgDate(pre.getDate(),
							e.getDate()));
				}
				pre = e;
			}
		}
	}

	public static boolean isShowNotification(Context con) {
		boolean show = true;
		// On the lock screen a notification is always shown.
		if (NetUtils.isKeyguard(con)) {
			show = true;
		} else {
			android.app.ActivityManager am = (android.app.ActivityManager) con
					.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
			if (tasks == null || tasks.isEmpty()) {
				return show;
			}
			ComponentName cn = tasks.get(0).topActivity;
			try {
				Class<?> clazzMessageCallBack = AdvertiseMessageHandler.class;
				// The top activity's class is loaded by name. If it is or extends
				// AdvertiseMessageHandler or MessageObserver, no notification is shown. A class
				// that cannot be loaded leaves the default of true.
				Class<?> clazz = Class.forName(cn.getClassName());
				if (clazzMessageCallBack.isAssignableFrom(clazz)
						|| MessageObserver.class.isAssignableFrom(clazz)) {
					show = false;
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		return show;
	}
}
