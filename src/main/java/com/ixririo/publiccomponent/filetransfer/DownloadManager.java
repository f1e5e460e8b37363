package com.ixririo.publiccomponent.filetransfer;

import java.util.HashMap;
import java.util.Map;

/**
 * The downloads under way, by story id. (Smallest form that StoryOperateUtils needs; the download
 * part adds the rest.)
 */
public class DownloadManager {
	private static final DownloadManager instance = new DownloadManager();
	private final Map<String, Object> mDownloads = new HashMap<String, Object>();

	public static DownloadManager getInstance() {
		return instance;
	}

	/** Forgets what was kept of the story's earlier download, so that a new one starts afresh. */
	public synchronized void removeDowloadInfo(String storyId) {
		mDownloads.remove(storyId);
	}
}
