/*
 * Drives the optional share panel through DependencyManage, which finds constructors and methods
 * by class name and runs them. reflectShareView creates the panel for a context, and the other
 * methods call its members through the private call helper. executeGetShareContentForNews builds
 * the share texts for each target with a newly created content controller. Callers create the
 * panel first, then set up its grid, cancel button, texts and square link on that same instance.
 */
package com.jh.normalwebcomponent;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.jh.dependencyManage.DependencyManage;
import com.jh.publicshareinterface.callback.cancleButton;
import com.jh.publicshareinterface.interfaces.IshareView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Reaches the share component (its panel com.jh.common.share.ShareView and its texts) by name,
 * so that the web page works without it: each call does nothing, or answers null or false, when
 * the component or the member is missing.
 */
public class ShareReflectionNormal {
	private static final String SHARE_VIEW = "com.jh.common.share.ShareView";
	private static final String CONTENT_CONTROLLER = "com.jh.common.share.Control.ShareAppContentController";

	public static IshareView reflectShareView(Context context) {
		Constructor<?> constructor = DependencyManage.newInstance().getConstructor(SHARE_VIEW,
				new Class[] { Context.class });
		// The cast expects the created panel to implement IshareView.
		return (IshareView) DependencyManage.newInstance().getInstance(constructor, new Object[] { context });
	}

	/**
	 * Each panel method is looked up on the ShareView class by name and exact parameter types, so
	 * the Class array must match the member's signature, with int.class for primitives.
	 */
	private static Object call(Object target, String name, Class<?>[] types, Object... args) {
		Method method = DependencyManage.newInstance().getMethod(SHARE_VIEW, name, types);
		return DependencyManage.newInstance().execute(target, method, args);
	}

	/**
	 * Four targets a row; the cancel button calls cb.
	 */
	public static void executeSetGridViewAndSetCancleButton(IshareView shareView, cancleButton cb) {
		// The two ints are boxed into the varargs array that execute passes on.
		call(shareView, "setGridView", new Class[] { int.class, int.class }, 4, 10);
		call(shareView, "setCancleButton", new Class[] { cancleButton.class }, cb);
	}

	/**
	 * The panel shows over the page on a white ground.
	 */
	public static void setShareDes(Context context, IshareView shareView) {
		((View) shareView).setBackgroundColor(Color.WHITE);
	}

	public static Boolean executeCheckSupportShare(IshareView shareView) {
		// Boolean.TRUE.equals turns a null or non-Boolean result into false, so a missing method
		// reads as not supported.
		return Boolean.TRUE.equals(call(shareView, "checkSupportShare", new Class[0]));
	}

	public static void setShareSquareUrl(IshareView shareView, String squareUrl) {
		call(shareView, "setShareSquareUrl", new Class[] { String.class }, squareUrl);
	}

	@SuppressWarnings("unchecked")
	public static HashMap<Integer, String> executeGetShareContentForNews(String url, String title, String content,
			String message, String actionName) {
		DependencyManage manage = DependencyManage.newInstance();
		// Every call creates a new controller with its no-argument constructor.
		Object controller = manage.getInstance(manage.getConstructor(CONTENT_CONTROLLER, new Class[0]), new Object[0]);
		Method method = manage.getMethod(CONTENT_CONTROLLER, "getShareContentForNews", String.class, String.class,
				String.class, String.class, String.class);
		// The unchecked cast expects the controller to return a map keyed by share target.
		return (HashMap<Integer, String>) manage.execute(controller, method, url, title, content, message, actionName);
	}

	public static void executeSetShareContentMap(IshareView shareView, String url, String title,
			HashMap<Integer, String> map, String imageUrl, String message, String actionName, int sourceType) {
		// Seven parameter types for seven arguments, in the same order; sourceType is passed as an
		// int.
		call(shareView, "setShareContentMap", new Class[] { String.class, String.class, HashMap.class, String.class,
				String.class, String.class, int.class }, url, title, map, imageUrl, message, actionName, sourceType);
	}

	/**
	 * A mall page's share text around its short link: Sina Weibo's (2002) with the title, the
	 * others' with the text alone.
	 */
	public static String getShareContentStrByShareIdForBtp(String appId, String shortUrl, String title,
			String content, String message, String actionName, int shareContentId) {
		// For example, with title "Sale", content "New shoes" and short link u, id 2002 gives
		// "Sale New shoes u" and any other id gives "New shoes u".
		if (shareContentId == 2002) {
			return title + " " + content + " " + shortUrl;
		}
		return content + " " + shortUrl;
	}
}
