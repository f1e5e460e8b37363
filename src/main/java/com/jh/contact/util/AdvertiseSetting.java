/*
 * Wraps one private SharedPreferences file in a lazily created singleton that holds no values
 * itself: every getter reads the file, and every setter writes it at once with commit, so the next
 * get from any caller sees the value. Keys are a fixed prefix joined to the user id, and for
 * squares and scenes also to the square id or scene type, so each user of the device keeps
 * separate flags. Read flags default to true and pinned flags to false, so a row with nothing
 * stored shows as read and unpinned.
 */
package com.jh.contact.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.jh.common.app.application.AppSystem;

/**
 * Per-user flags of the contact component (read, pinned and pin time of the fixed message rows,
 * the user's scene and status, the notification switches), kept in one preferences file.
 */
public class AdvertiseSetting {
	/**
	 * Every key of the class lives in this one file; a different name would start every user over
	 * at the defaults.
	 */
	private static final String FILE = "contact_advertise_setting";
	private static AdvertiseSetting instance;

	/**
	 * synchronized, so threads racing on the first call still share one instance.
	 */
	public static synchronized AdvertiseSetting getInstance() {
		if (instance == null) {
			instance = new AdvertiseSetting();
		}
		return instance;
	}

	/**
	 * Looked up on each access through the application context from AppSystem, so the class keeps
	 * no Context; Android returns the same SharedPreferences object for the same name, so repeated
	 * lookups cost little after the first load.
	 */
	private SharedPreferences sp() {
		return AppSystem.getInstance().getContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
	}

	private boolean getBoolean(String key, boolean def) {
		return sp().getBoolean(key, def);
	}

	private void putBoolean(String key, boolean value) {
		// commit writes synchronously and blocks the caller until the file is saved, unlike apply;
		// every setter here behaves the same way.
		sp().edit().putBoolean(key, value).commit();
	}

	private String getString(String key) {
		// A key that was never set reads as an empty string rather than null.
		return sp().getString(key, "");
	}

	private void putString(String key, String value) {
		sp().edit().putString(key, value).commit();
	}

	// the class of the host's home screen and its icon, set by ContactInitTool
	public String getHomePaper() {
		// Not keyed by user: one value is shared by every user of the device.
		return getString("homePaper");
	}

	public void setHomePaper(String className) {
		putString("homePaper", className);
	}

	public int getAppIcon() {
		// 0 until setAppIcon has stored a resource id.
		return sp().getInt("appIcon", 0);
	}

	public void setAppIcon(int icon) {
		sp().edit().putInt("appIcon", icon).commit();
	}

	// notification switches of the reminder settings
	public boolean getIsNotifyShow(String userId) {
		// The three notification switches all default to on, so a user who never changed them gets
		// notifications that show, sound and vibrate; NotificationUtilAdviews reads all three
		// before posting.
		return getBoolean("notifyShow" + userId, true);
	}

	public void setIsNotifyShow(String userId, boolean value) {
		putBoolean("notifyShow" + userId, value);
	}

	public boolean getIsNotifySound(String userId) {
		return getBoolean("notifySound" + userId, true);
	}

	public void setIsNotifySound(String userId, boolean value) {
		putBoolean("notifySound" + userId, value);
	}

	public boolean getIsNotifyVibrate(String userId) {
		return getBoolean("notifyVibrate" + userId, true);
	}

	public void setIsNotifyVibrate(String userId, boolean value) {
		putBoolean("notifyVibrate" + userId, value);
	}

	public boolean hasNewMessage(String userId) {
		// Defaults to false, unlike the read flags below.
		return getBoolean("hasNewMessage" + userId, false);
	}

	public void setHasNewMessage(String userId, boolean value) {
		putBoolean("hasNewMessage" + userId, value);
	}

	// the user's scene and status (0 visitor, 2 customer-service user), set by GetUserStatusTask
	public String getUserSceneType(String userId) {
		// Empty string for a user whose scene was never stored.
		return getString("userSceneType" + userId);
	}

	public void setUserSceneType(String userId, String sceneType) {
		putString("userSceneType" + userId, sceneType);
	}

	public int getUserStatusCode(String userId) {
		// 0 for a user whose status was never stored.
		return sp().getInt("userStatusCode" + userId, 0);
	}

	public void setUserStatusCode(String userId, int code) {
		sp().edit().putInt("userStatusCode" + userId, code).commit();
	}

	public String getServiceName(String userId) {
		return getString("serviceName" + userId);
	}

	public void setServiceName(String userId, String name) {
		putString("serviceName" + userId, name);
	}

	public String getServiceHead(String userId) {
		return getString("serviceHead" + userId);
	}

	public void setServiceHead(String userId, String head) {
		putString("serviceHead" + userId, head);
	}

	public String getVisitorName(String userId) {
		return getString("visitorName" + userId);
	}

	public void setVisitorName(String userId, String name) {
		putString("visitorName" + userId, name);
	}

	public String getVisitorHead(String userId) {
		return getString("visitorHead" + userId);
	}

	public void setVisitorHead(String userId, String head) {
		putString("visitorHead" + userId, head);
	}

	public void setNews(String userId, String newsId) {
		putString("news" + userId, newsId);
	}

	// red packet (scene 20e19515) and its assistant
	public boolean isSceneMsgHasRead(String userId, String sceneType) {
		// The key joins user id and scene type with no separator: user 42 and scene type 7 give
		// sceneRead427; a scene never marked counts as read.
		return getBoolean("sceneRead" + userId + sceneType, true);
	}

	public void setSceneMsgHasRead(String userId, String sceneType, boolean value) {
		putBoolean("sceneRead" + userId + sceneType, value);
	}

	public boolean getADIsTop(String userId) {
		// The pinned flag and the pin time are separate keys, and setting one leaves the other as
		// it was, so pinning or unpinning a row takes two setter calls.
		return getBoolean("adTop" + userId, false);
	}

	public void setADIsTop(String userId, boolean value) {
		putBoolean("adTop" + userId, value);
	}

	public String getADTopTime(String userId) {
		// The pin time is kept as the caller's string, so how it sorts depends on the format the
		// caller chose.
		return getString("adTopTime" + userId);
	}

	public void setADTopTime(String userId, String time) {
		putString("adTopTime" + userId, time);
	}

	public boolean getADCSIsRead(String userId) {
		// The adcs row keeps the same read, pinned and pin-time triple as the ad row, under its
		// own keys.
		return getBoolean("adcsRead" + userId, true);
	}

	public void setADCSIsRead(String userId, boolean value) {
		putBoolean("adcsRead" + userId, value);
	}

	public boolean getADCSIsTop(String userId) {
		return getBoolean("adcsTop" + userId, false);
	}

	public void setADCSIsTop(String userId, boolean value) {
		putBoolean("adcsTop" + userId, value);
	}

	public String getADCSTopTime(String userId) {
		return getString("adcsTopTime" + userId);
	}

	public void setADCSTopTime(String userId, String time) {
		putString("adcsTopTime" + userId, time);
	}

	// customer-service assistant
	public boolean getCSIsRead(String userId) {
		// The same triple again for the cs row; the flags of each fixed row are independent of the
		// others.
		return getBoolean("csRead" + userId, true);
	}

	public void setCSIsRead(String userId, boolean value) {
		putBoolean("csRead" + userId, value);
	}

	public boolean getCSIsTop(String userId) {
		return getBoolean("csTop" + userId, false);
	}

	public void setCSIsTop(String userId, boolean value) {
		putBoolean("csTop" + userId, value);
	}

	public String getCSTopTime(String userId) {
		return getString("csTopTime" + userId);
	}

	public void setCSTopTime(String userId, String time) {
		putString("csTopTime" + userId, time);
	}

	// customer-service history
	public boolean getServiceIsRead(String userId) {
		return getBoolean("serviceRead" + userId, true);
	}

	public void setServiceIsRead(String userId, boolean value) {
		putBoolean("serviceRead" + userId, value);
	}

	public boolean getServiceIsTop(String userId) {
		return getBoolean("serviceTop" + userId, false);
	}

	public void setServiceIsTop(String userId, boolean value) {
		putBoolean("serviceTop" + userId, value);
	}

	public String getServiceTopTime(String userId) {
		return getString("serviceTopTime" + userId);
	}

	public void setServiceTopTime(String userId, String time) {
		putString("serviceTopTime" + userId, time);
	}

	// group notices
	public boolean getGroupNoticeIsRead(String userId) {
		// Group notices use the same triple under groupNotice keys, kept per user like the rest.
		return getBoolean("groupNoticeRead" + userId, true);
	}

	public void setGroupNoticeIsRead(String userId, boolean value) {
		putBoolean("groupNoticeRead" + userId, value);
	}

	public boolean getGroupNoticeIsTop(String userId) {
		return getBoolean("groupNoticeTop" + userId, false);
	}

	public void setGroupNoticeIsTop(String userId, boolean value) {
		putBoolean("groupNoticeTop" + userId, value);
	}

	public String getGroupNoticeTopTime(String userId) {
		return getString("groupNoticeTopTime" + userId);
	}

	public void setGroupNoticeTopTime(String userId, String time) {
		putString("groupNoticeTopTime" + userId, time);
	}

	// squares and self-built groups
	public boolean squareTopicIsRead(String userId, String squareId) {
		// Keyed by user and square together, so the same square can be read for one user and
		// unread for another; unknown squares count as read.
		return getBoolean("squareRead" + userId + squareId, true);
	}

	public void setSquareTopicIsRead(String userId, String squareId, boolean value) {
		putBoolean("squareRead" + userId + squareId, value);
	}

	public long getSquareTopTime(String userId, String squareId) {
		// Unlike the string pin times of the fixed rows, a square's pin time is a long, 0 when
		// never set.
		return sp().getLong("squareTopTime" + userId + squareId, 0);
	}

	public void setSquareTopTime(String userId, String squareId, long time) {
		sp().edit().putLong("squareTopTime" + userId + squareId, time).commit();
	}

	public String getSquareHead(String squareId) {
		// Head and owner are keyed by square id alone and shared by all users, so clearGroupFlag
		// leaves them in place.
		return getString("squareHead" + squareId);
	}

	public void setSquareHead(String squareId, String head) {
		putString("squareHead" + squareId, head);
	}

	public String getSquareOwner(String squareId) {
		return getString("squareOwner" + squareId);
	}

	public void setSquareOwner(String squareId, String ownerId) {
		putString("squareOwner" + squareId, ownerId);
	}

	public String getTopicWel(String userId, String squareId) {
		return getString("topicWel" + userId + squareId);
	}

	public void setTopicWel(String userId, String squareId, String wel) {
		putString("topicWel" + userId + squareId, wel);
	}

	public boolean isReceiveSquareMsg(String userId, String squareId) {
		// Defaults to true: a square's messages are received until the user turns them off.
		return getBoolean("receiveSquare" + userId + squareId, true);
	}

	public void setReceiveSquareMsg(String userId, String squareId, boolean value) {
		putBoolean("receiveSquare" + userId + squareId, value);
	}

	public boolean isJoinedSquare(String userId, String squareId) {
		// Defaults to false: membership holds only once it is set.
		return getBoolean("joinedSquare" + userId + squareId, false);
	}

	public void setJoinedSquare(String userId, String squareId, boolean value) {
		putBoolean("joinedSquare" + userId + squareId, value);
	}

	/**
	 * Forgets what was kept for a group the user is no longer in.
	 */
	public void clearGroupFlag(String userId, String groupId) {
		// All five removals share one editor and one commit, so they are saved together; removing
		// a key that was never set is harmless.
		sp().edit().remove("squareRead" + userId + groupId).remove("squareTopTime" + userId + groupId)
				.remove("topicWel" + userId + groupId).remove("joinedSquare" + userId + groupId)
				.remove("receiveSquare" + userId + groupId).commit();
	}
}
