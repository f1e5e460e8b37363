/*
 * Listens to every DownloadService download and mirrors it into the download table through
 * DownloadDBService. Each row is keyed by the last logged-in user and the story id. The singleton
 * registers itself once, in its constructor, so nothing is recorded until getInstance has been
 * called. totals keeps the size that setDownloadAllSize reports, so the progress callback that
 * gives no total can still pass one; success, failure and removeDowloadInfo clear the entry.
 */
package com.ixririo.publiccomponent.filetransfer;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.jh.common.app.application.AppSystem;
import com.jh.common.download.DownloadService;
import com.jh.common.download.GlobalDownLoadListener;
import com.jh.common.login.ILoginService;
import com.ixririo.publiccomponent.db.DownloadDBService;
import com.pelmedor.commonlib.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the MyDownload rows of the story downloads that DownloadService runs (each named by its
 * story id): the sizes and progress while it runs, then done (200) or failed (491).
 */
public class DownloadManager implements GlobalDownLoadListener {
	private static DownloadManager instance;
	/**
	 * Total size per story id. A story with no entry reports a total of 0.
	 */
	private final Map<String, Float> totals = new HashMap<String, Float>();

	private DownloadManager() {
		DownloadService.getInstance().addGlobalListener(this);
	}

	/**
	 * synchronized so that concurrent first calls build one instance and register one listener.
	 */
	public static synchronized DownloadManager getInstance() {
		if (instance == null) {
			instance = new DownloadManager();
		}
		return instance;
	}

	/**
	 * Forgets what was kept of an earlier download of this story.
	 */
	public void removeDowloadInfo(String storyId) {
		totals.remove(storyId);
	}

	/**
	 * Builds a new DownloadDBService on the application context for each call; no database object
	 * is kept in a field.
	 */
	private DownloadDBService db() {
		return new DownloadDBService(AppSystem.getInstance().getContext());
	}

	@Override
	public void success(String storyId, String saveLocation) {
		totals.remove(storyId);
		db().success(ILoginService.getIntance().getLastUserId(), storyId, saveLocation);
	}

	@Override
	public void failed(String storyId, Exception e) {
		totals.remove(storyId);
		String userId = ILoginService.getIntance().getLastUserId();
		// An empty id means no unfinished row exists for this user and story, so the failure is
		// dropped with no row change and no toast.
		if (TextUtils.isEmpty(db().queryUnDownloadStory(userId, storyId).getId())) {
			return;
		}
		db().failed(userId, storyId);
		Context context = AppSystem.getInstance().getContext();
		Toast.makeText(context, context.getString(R.string.download_failed, e.getMessage()), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void setDownloadAllSize(String storyId, float downLoadAllSize) {
		totals.put(storyId, downLoadAllSize);
	}

	@Override
	public void setDownloadedSize(String storyId, float downloadedSize, float allSize) {
		// The float sizes are cut to long, so 1023.9 becomes 1023.
		db().updateProgress(ILoginService.getIntance().getLastUserId(), storyId, (long) allSize, (long) downloadedSize);
	}

	@Override
	public void setDownloadedSize(String storyId, float downloadedSize) {
		Float total = totals.get(storyId);
		// With no recorded total the row gets allSize 0, for example when removeDowloadInfo ran
		// before the size arrived.
		setDownloadedSize(storyId, downloadedSize, total == null ? 0 : total);
	}

	/**
	 * Callbacks that carry no story id are ignored, because every row is keyed by story.
	 */
	@Override
	public void setDownloadedSize(float downloadedSize) {
	}

	@Override
	public void setDownAllSize(float downLoadAllSize) {
	}
}
