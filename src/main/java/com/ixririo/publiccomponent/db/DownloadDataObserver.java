/*
 * Keeps an in-memory index of the last logged-in user's download records, keyed by story ID, so
 * callers can ask whether a story is queued or finished without querying each time. One shared
 * instance loads both lists from DownloadDBService and reloads them when an Observable it is
 * registered with notifies it.
 */
package com.ixririo.publiccomponent.db;

import android.content.Context;

import com.jh.common.login.ILoginService;
import com.ixririo.publiccomponent.entity.MyDowloadStoryDTO;

import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class DownloadDataObserver implements Observer {

	/**
	 * Holds every story with a download record, queued or finished; a finished entry replaces a
	 * queued one with the same ID.
	 */
	private HashMap<String, MyDowloadStoryDTO> allDownloads = new HashMap<String, MyDowloadStoryDTO>();
	/**
	 * Holds only finished downloads, so it is always a subset of allDownloads after a load.
	 */
	private HashMap<String, MyDowloadStoryDTO> downloadeds = new HashMap<String, MyDowloadStoryDTO>();
	private Context mContext;
	private static DownloadDataObserver instance = null;
	private DownloadDBService dbService;
	private DownloadDataObserver(Context context) {
		mContext = context;
	}

	/**
	 * The Context from the first call is kept for the life of the instance, and later arguments
	 * are ignored.
	 */
	public static DownloadDataObserver getInst(Context context) {
		if (instance == null) {
			synchronized (DownloadDataObserver.class) {
				if (instance == null) {
					instance = new DownloadDataObserver(context);
				}
			}
		}
		return instance;
	}

	public boolean isDownLoad(String storyID) {
		// An empty map triggers a reload, so a user with no records hits the database on every
		// call.
		if (allDownloads.size() == 0) {
			loadDBdata();
		}

		return allDownloads.containsKey(storyID);
	}

	public boolean hasDownLoaded(String storyID) {
		if (downloadeds.size() == 0) {
			loadDBdata();
		}

		return downloadeds.containsKey(storyID);
	}

	@Override
	public void update(Observable observable, Object data) {
		loadDBdata();
	}

	public void loadDBdata() {
		// Both maps are rebuilt from scratch, and the user ID is read on each load, so a change of
		// user takes effect at the next load.
		allDownloads.clear();
		downloadeds.clear();
		if (dbService == null) {
			dbService = new DownloadDBService(mContext);
		}
		List<MyDowloadStoryDTO> undownloads = dbService
				.queryUnDownloadStorys(ILoginService.getIntance()
						.getLastUserId());
		List<MyDowloadStoryDTO> downloadedList = dbService
				.queryDownloadedStorys(ILoginService.getIntance()
						.getLastUserId());

		if (undownloads != null && undownloads.size() > 0) {
			for (MyDowloadStoryDTO myDowloadStory : undownloads) {
				if (allDownloads.containsKey(myDowloadStory.getId())) {
					allDownloads.remove(myDowloadStory.getId());
				}

				allDownloads.put(myDowloadStory.getId(), myDowloadStory);
			}
		}

		// Downloaded stories are processed after queued ones, so their entries win in
		// allDownloads.
		if (downloadedList != null && downloadedList.size() > 0) {
			for (MyDowloadStoryDTO myDowloadedStory : downloadedList) {
				if (allDownloads.containsKey(myDowloadedStory.getId())) {
					allDownloads.remove(myDowloadedStory.getId());
				}

				allDownloads.put(myDowloadedStory.getId(), myDowloadedStory);

				if (downloadeds.containsKey(myDowloadedStory.getId())) {
					downloadeds.remove(myDowloadedStory.getId());
				}

				downloadeds.put(myDowloadedStory.getId(), myDowloadedStory);
			}
		}
	}
}
