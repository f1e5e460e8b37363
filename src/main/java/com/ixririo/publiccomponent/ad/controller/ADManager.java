/*
 * Lazy singleton for loading ads and for recording, per story id, whether an ad is present. The ad
 * count set through setAdNum feeds the request sent by submitLoadADsTask. The flags live in a
 * static map that clearMap drops, after which lookups return false and adds are ignored.
 */
package com.ixririo.publiccomponent.ad.controller;

import android.content.Context;

import com.ixririo.publiccomponent.ad.net.LoadADServerAPI;
import com.ixririo.publiccomponent.ad.net.LoadADsTask;
import com.ixririo.publiccomponent.netbase.BBStoryHttpResponseHandler;
import com.ixririo.publiccomponent.netbase.BBStoryRestClient;
import com.ixririo.publiccomponent.netbase.BasicResponse;

import java.util.HashMap;
import java.util.Map;

public class ADManager {

	private static ADManager manager;
	private static Context context;
	private int adNum;
	public static Map<String, Boolean> advertiseMap;

	private ADManager(Context context) {
		ADManager.context = context;
		advertiseMap = new HashMap<String, Boolean>();
	}

	/**
	 * Only the context from the first call is kept, and later arguments are ignored.
	 */
	public static ADManager getInstance(Context context) {

		if (manager == null) {
			manager = new ADManager(context);
		}
		return manager;
	}

	public void setAdNum(int adNum) {
		this.adNum = adNum;
	}

	@Deprecated
	public void submitLoadADsTask(final ILoadADsCallback callback) {

		// The request is built from the current adNum, so setAdNum must be called beforehand. The
		// result reaches the callback only if it is non-null.
		LoadADServerAPI api = new LoadADServerAPI(this.adNum);
		new BBStoryHttpResponseHandler(api, new BasicResponse.APIFinishCallback() {

			@Override
			public void onRemoteApiFinish(BasicResponse basicRes, String backData) {
				if (callback != null) {
					callback.arrangeADList(basicRes, backData);
				}
			}
		});
		BBStoryRestClient.execute(api);
	}

	public void execLoadADsTask(LoadADsTask adsTask) {

		// Each call starts a new, unpooled thread.
		new Thread(adsTask).start();
	}

	public void clearMap() {
		advertiseMap = null;
	}

	public boolean checkAdviseExist(String storyId) {
		if (advertiseMap != null && advertiseMap.containsKey(storyId)) {
			return true;
		}
		return false;
	}

	/**
	 * Overwrites any existing flag, so a story keeps only its latest value.
	 */
	public void AddAdviseInfo(String storyId, boolean bool) {
		if (advertiseMap != null) {
			if (advertiseMap.containsKey(storyId))
				advertiseMap.remove(storyId);
			advertiseMap.put(storyId, bool);
		}
	}

	public interface ILoadADsCallback {
		void arrangeADList(BasicResponse basicRes, String backData);
	}

}
