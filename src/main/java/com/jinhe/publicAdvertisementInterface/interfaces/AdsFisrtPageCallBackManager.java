/*
 * One eagerly created shared instance holds a single start-page callback. setCurrentActivity
 * replaces it, and getCurrentActivity returns the latest one, or null if none was set.
 */
package com.jinhe.publicAdvertisementInterface.interfaces;

/**
 * Holds the start page that waits for its advertisement, for the ad component to call back.
 */
public class AdsFisrtPageCallBackManager {
	private static AdsFisrtPageCallBackManager instance = new AdsFisrtPageCallBackManager();
	private IAdsFisrtPageCallBack callBack;

	public static AdsFisrtPageCallBackManager getInstance() {
		return instance;
	}

	public void setCurrentActivity(IAdsFisrtPageCallBack callBack) {
		this.callBack = callBack;
	}

	public IAdsFisrtPageCallBack getCurrentActivity() {
		return callBack;
	}
}
