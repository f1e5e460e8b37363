/*
 * Android service that is started but never bound; it routes each start intent by its TRANSFER_KEY
 * extra. It keeps one UploadStoryThread and queues later upload ids onto it while it is alive,
 * making a new thread only when none exists or the old one has ended. Downloads are looked up for
 * the last user in DownloadDBService and handed back to DownloadService after DownloadManager
 * drops the old total. Command broadcasts go through LocalBroadcastManager receivers that are
 * registered in onCreate and removed in onDestroy, so they act only while the service exists.
 */
package com.ixririo.publiccomponent.filetransfer;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.jh.common.download.DownloadService;
import com.jh.common.login.ILoginService;
import com.ixririo.publiccomponent.db.DownloadDBService;
import com.ixririo.publiccomponent.entity.MyDowloadStoryDTO;
import com.ixririo.publiccomponent.util.RealSystemFacade;

/**
 * Runs the transfers that TransferManager asks for (extras TRANSFER_KEY and COLUMN_ID): an
 * upload goes to the UploadStoryThread, a download that goes on again to DownloadService. The
 * pause and cancel commands that TransferManager broadcasts reach the running transfer.
 */
public class TransferService extends Service {
	/**
	 * Written only inside synchronized(this) in onStartCommand; the upload receiver reads it.
	 */
	private UploadStoryThread uploadThread;

	private final BroadcastReceiver uploadCommands = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// An upload command with no COLUMN_ID, or one that arrives before any upload thread
			// exists, is ignored. A missing CMD extra is passed as 0.
			String id = intent.getStringExtra(TransferManager.COLUMN_ID);
			if (uploadThread != null && id != null) {
				uploadThread.notifyUpload(intent.getIntExtra(TransferManager.CMD, 0), id);
			}
		}
	};

	private final BroadcastReceiver downloadCommands = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The id is read as any extra type and turned into a String, so an int id 7 stops the
			// same download as the string "7".
			Object id = intent.getExtras() == null ? null : intent.getExtras().get(TransferManager.COLUMN_ID);
			if (id != null) {
				DownloadService.getInstance().stopDownloadById(String.valueOf(id));
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		LocalBroadcastManager.getInstance(this).registerReceiver(uploadCommands, new IntentFilter(TransferManager.ACTION_CMD_UPLOAD));
		LocalBroadcastManager.getInstance(this).registerReceiver(downloadCommands, new IntentFilter(TransferManager.ACTION_CMD_DOWNLOAD));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent or missing extras fall through both branches, and nothing starts.
		String kind = intent == null ? null : intent.getStringExtra(TransferManager.TRANSFER_KEY);
		String id = intent == null ? null : intent.getStringExtra(TransferManager.COLUMN_ID);
		if (TransferManager.UPLOAD_STORY.equals(kind) && !TextUtils.isEmpty(id)) {
			// Guards the check-then-replace of uploadThread as one step.
			synchronized (this) {
				if (uploadThread == null || !uploadThread.isAlive()) {
					uploadThread = new UploadStoryThread(this, new RealSystemFacade(this));
					// The id is queued with command 2 before start(), so the work is already
					// waiting when the thread begins.
					uploadThread.notifyUpload(2, id);
					uploadThread.start();
				} else {
					uploadThread.notifyUpload(2, id);
				}
			}
		} else if (TransferManager.DOWNLOAD_STORY.equals(kind) && !TextUtils.isEmpty(id)) {
			MyDowloadStoryDTO story = new DownloadDBService(this).queryUnDownloadStory(ILoginService.getIntance().getLastUserId(), id);
			// An empty id means no unfinished download row exists for this user and story, so
			// nothing resumes.
			if (!TextUtils.isEmpty(story.getId())) {
				// Clearing the old total first means progress that arrives before the new size
				// uses 0 rather than a stale total.
				DownloadManager.getInstance().removeDowloadInfo(id);
				DownloadService.getInstance().executeAdvanceDownloadTask(story.getDownloadUri(), story.getDownloadLocalURI(), id, null);
			}
		}
		// START_NOT_STICKY: if the process is killed, Android does not recreate the service until
		// the next start request.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(uploadCommands);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadCommands);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// No binding; clients reach the service only through start intents and local broadcasts.
		return null;
	}
}
