/*
 * Detects an optional module by trying to load one of its classes, and reports through a callback
 * rather than a return value.
 */
package com.jh.common.utils;

/**
 * Tells whether an optional element of the app is in it.
 */
public class ElementJudgeUtil {
	public static final int ELEMENT_SHARE = 1;

	public interface IElementJudgeBack {
		void success();

		void faild(int elementType, String erroInfo);
	}

	/**
	 * Whether the share panel is in the app.
	 */
	public static void shareElement(IElementJudgeBack back) {
		try {
			// This only loads the class and makes no instance. The callback runs on the calling
			// thread before this method returns.
			Class.forName("com.jh.common.share.ShareView");
			back.success();
		} catch (ClassNotFoundException e) {
			back.faild(ELEMENT_SHARE, "share is not in the app");
		}
	}
}
