/*
 * One eagerly created shared instance holds a single report listener. setCurrentActivity replaces
 * any earlier one, and getCurrentActivity returns the latest, or null before any set.
 */
package com.jinhe.publicAdvertisementInterface.interfaces;

/**
 * Holds the screen that hears the reports of shown advertisements, for the ad component to call back.
 */
public class AdsSubmitResultCallBackManager {
	private static AdsSubmitResultCallBackManager instance = new AdsSubmitResultCallBackManager();
	private IAdsSubmitCallBack callBack;

	public static AdsSubmitResultCallBackManager getInstance() {
		return instance;
	}

	public void setCurrentActivity(IAdsSubmitCallBack callBack) {
		this.callBack = callBack;
	}

	public IAdsSubmitCallBack getCurrentActivity() {
		return callBack;
	}
}
