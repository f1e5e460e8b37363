/*
 * Gives the upload check and the download check the same test, whether a network is connected,
 * using the app-wide context from AppSystem.
 */
package com.ixririo.publiccomponent.util;

import com.jh.common.app.application.AppSystem;

/** Whether stories may be uploaded or downloaded now: there must be a network. */
public class NetworkHelper {
	private static final NetworkHelper inst = new NetworkHelper();

	public static NetworkHelper getInst() {
		return inst;
	}

	public boolean isStoryCanUpload() {
		return NetworkUtils.isNetworkAvaliable(AppSystem.getInstance().getContext());
	}

	public boolean isStoryCanDownload() {
		return NetworkUtils.isNetworkAvaliable(AppSystem.getInstance().getContext());
	}
}
