/*
 * The share task asks onGetShareContent for the text to upload, then passes its result to
 * onFinish.
 */
package com.jh.common.control;

/**
 * The last step of a share: gives the text to upload, and is told when the link is ready to send.
 */
public interface SnsTaskCallBack {

	void onFinish(Object result);

	String onGetShareContent();
}
