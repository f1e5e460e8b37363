/*
 * A set of public static fields with no checks. Each one is null, or 0 for ThemeId, until some
 * code assigns it, so readers must allow for the unset case.
 */
package com.jh.squareinterface.entry;

import android.content.Intent;

/**
 * What the chat platform hands the square and the other components: its screens, the user, the
 * theme and the way into a chat.
 */
public class AppEnvironment {
	/** The theme (style id) the screens use. */
	public static int ThemeId;
	public static IGetTheme themeSet;
	public static Intent loginActivity;
	public static Intent settingActivity;
	public static IGetUserInfo userInfo;
	public static IGotoChat chat;
	/** The square's listener of new messages, if any. */
	public static Object messageCallback;
}
