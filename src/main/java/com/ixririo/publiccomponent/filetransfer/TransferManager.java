/*
 * Coordinates story downloads and uploads for the current user. It builds server URLs and local
 * file paths from Constants, then checks and updates rows through the DB services. Download work
 * goes to DownloadService; resumed transfers start TransferService with an intent carrying a
 * transfer kind and a story id. Pause and cancel write a Control value (1 in the pause methods, 3
 * in cancelDownload, 2 in the resume methods) and then send a local broadcast on
 * ACTION_CMD_DOWNLOAD or ACTION_CMD_UPLOAD with COLUMN_ID and CMD extras. One shared instance from
 * getInstance keeps the context, the download listener and the upload id list.
 */
package com.ixririo.publiccomponent.filetransfer;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.Toast;

import com.jh.common.app.application.AppSystem;
import com.jh.common.app.util.Md5Util;
import com.jh.common.download.DownloadListener;
import com.jh.common.download.DownloadService;
import com.jh.common.login.ILoginService;
import com.ixririo.publiccomponent.db.DownloadDBService;
import com.ixririo.publiccomponent.db.MySpeakStorysDBService;
import com.ixririo.publiccomponent.db.StoryDBService;
import com.ixririo.publiccomponent.entity.MyDowloadStoryDTO;
import com.ixririo.publiccomponent.entity.MyUploadStoryDTO;
import com.ixririo.publiccomponent.util.FileServicerType;
import com.ixririo.publiccomponent.util.NetworkHelper;
import com.ixririo.publiccomponent.util.NetworkUtils;
import com.ixririo.publiccomponent.util.StoryUtil;
import com.ixririo.publiccomponent.util.UrlHelpers;
import com.pelmedor.commonlib.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 1、上传故事：1.获取未上传故事，并更新数据库为正在上传;2.向TransferService发送开放命令
 * 2、下载故事：1.获取未下载故事，并更新数据库为正在下载;2.向TransferService发送开放命令
 * 
 */
public class TransferManager {

	/**
	 * Local broadcast action sent by pauseUpload and cancelUpload; receivers read the story id
	 * from COLUMN_ID and the control code from CMD.
	 */
	public static final String ACTION_CMD_UPLOAD = "com.jh.bbstory.action.UPLOAD_CMD";
	/**
	 * An intent is sent from the notification based on user interaction with the Notification to open the Download
	 * Manager app
	 */
	public static final String ACTION_VIEW_DOWNLOADS = "android.intent.action.VIEW_DOWNLOADS";

	/**
	 * Constants related to download filexfer, common to all modules within bbstory scope
	 */
	public static final String TRANSFER_KEY = "transfer";
	/**
	 * Extra holding the control code of a broadcast: 1 from the pause methods and 3 from the
	 * cancel methods, the same numbers pauseDownload and cancelDownload write into the Control
	 * column.
	 */
	public static final String CMD = "command";
	/**
	 * Extra key for the story id; it holds a String in every intent here except cancelDownload's
	 * broadcast, which puts the long row id under the same key.
	 */
	public static final String COLUMN_ID = "IToldId";
	/**
	 * Transfer kinds go into the TRANSFER_KEY extra through startTransferService; resumeUpload
	 * sends UPLOAD_STORY.
	 */
	public static final String UPLOAD_STORY = "upload_story";
	public static final String UPLOAD_PIC = "upload_pic";
	/**
	 * resumeDownload sends DOWNLOAD_STORY.
	 */
	public static final String DOWNLOAD_STORY = "download_story";

	public static final String DOWNLOAD_PIC = "download_pic";

	/**
	 * An intent action used when a story download is paused
	 */
	public static final String ACTION_DOWNLOAD_PAUSED = "com.jh.bbstory.action.DOWNLOAD_PAUSED";

	/**
	 * Local broadcast action sent by pauseDownload and cancelDownload.
	 */
	public static final String ACTION_CMD_DOWNLOAD = "com.jh.bbstory.action.DOWNLOAD_CMD";
	public static final String ACTION_NOTIFICATION_CLICKED = "android.intent.action.DOWNLOAD_NOTIFICATION_CLICKED";

	/**
	 * Different status used by media download
	 */
	public static final int STATUS_PENDING = 1;
	/**
	 * Status codes are distinct powers of two (1, 2, 4, 8, 16), so several can be OR-ed into one
	 * mask.
	 */
	public static final int STATUS_RUNNING = 2;
	public static final int STATUS_PAUSED = 4;
	public static final int STATUS_SUCCESSFUL = 8;
	public static final int STATUS_FAILED = 16;
	/**
	 * Pause reasons count up from 1 rather than being bit flags, and they share numbers with the
	 * status codes, so a value only has meaning once you know which field it came from.
	 */
	public static final int PAUSED_WAITING_TO_RETRY = 1;
	public static final int PAUSED_WAITING_FOR_NETWORK = 2;
	public static final int PAUSED_QUEUED_FOR_WIFI = 3;
	public static final int PAUSED_UNKNOWN = 4;
	/**
	 * Error reasons start at 1000, so they cannot be mistaken for the small status or pause
	 * values; 1003 is not defined.
	 */
	public static final int ERROR_UNKNOWN = 1000;
	public static final int ERROR_FILE_ERROR = 1001;
	public static final int ERROR_UNHANDLED_HTTP_CODE = 1002;
	public static final int ERROR_HTTP_DATA_ERROR = 1004;
	public static final int ERROR_TOO_MANY_REDIRECTS = 1005;
	public static final int ERROR_INSUFFICIENT_SPACE = 1006;
	public static final int ERROR_DEVICE_NOT_FOUND = 1007;
	public static final int ERROR_CANNOT_RESUME = 1008;
	public static final int ERROR_FILE_ALREADY_EXISTS = 1009;
	public static final String EXTRA_DOWNLOAD_ID = "extra_download_id";
	public static final String EXTRA_DOWNLOAD_STATUS = "extra_download_status";
	/**
	 * Result indicating the download already exists
	 */
	public static final int ALREADY_EXIST = -2;
	/**
	 * Result indicating the download is already complete
	 */
	public static final int DOWLOAD_COMPLETE = -3;

	/**
	 * The column that holds the transfer status.
	 */
	public static final String COLUMN_STATUS = "status";

	/**
	 * The column that holds the number of bytes transferred so far.
	 */
	public static final String CURRENT_BYTES = "current_bytes";

	/**
	 * The column that holds the total number of bytes.
	 */
	public static final String TOTAL_BYTES = "total_bytes";

	/**
	 * The column that holds the reason code for the download's error.
	 */
	public static final String COLUMN_REASON = "reason";

	/**
	 * The column that holds the number of bytes downloaded so far.
	 */
	public static final String COLUMN_BYTES_DOWNLOADED_SO_FAR = "bytes_so_far";

	/**
	 * The column where the initial URI is stored.
	 */
	public static final String COLUMN_URI = "uri";

	/**
	 * The column that captures the time of the last modification.
	 */
	public static final String COLUMN_LAST_MODIFIED_TIMESTAMP = "last_modified_timestamp";

	/**
	 * The column where the destination file name is stored
	 */
	public static final String COLUMN_LOCAL_URI = "local_uri";

	/**
	 * The column that is used for the downloads's total size
	 */
	public static final String COLUMN_TOTAL_SIZE_BYTES = "total_size";

	/**
	 * Created lazily by getInstance and then kept for the life of the process, together with the
	 * context it captured.
	 */
	private static TransferManager mTransferManager;
	private Context mContext;
	private DownloadListener listener;
	/**
	 * list of upload story ,toldId
	 */
	private List<String> uploadList = new ArrayList<>();

	/**
	 * Private, so the only way to get an instance is through getInstance.
	 */
	private TransferManager(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * The context argument is used only on the first call; a later call with another context still
	 * returns the instance bound to the first one.
	 */
	public static TransferManager getInstance(Context mContext) {
		if (mTransferManager == null) {
			mTransferManager = new TransferManager(mContext);
		}
		return mTransferManager;
	}

	/**
	 * A null or empty kind or id is left out of the intent instead of being stored as an empty
	 * extra, so TransferService finds the extra missing.
	 */
	private Intent getTransferIntent(String transferKind, String toldId) {
		Intent intent = new Intent(mContext, TransferService.class);
		if (!TextUtils.isEmpty(transferKind)) {
			intent.putExtra(TRANSFER_KEY, transferKind);
		}
		if (!TextUtils.isEmpty(toldId)) {
			intent.putExtra(COLUMN_ID, toldId);
		}
		return intent;
	}

	public void startTransferService(String transferKind, String toldId) {
		Intent intent = getTransferIntent(transferKind, toldId);
		mContext.startService(intent);
	}

	/**
	 * Returns true if the user has the story either pending or finished. The pending table is
	 * checked first and the downloaded table second, and a row with an empty id counts as absent.
	 */
	public boolean isDownload(String tollID) {
		DownloadDBService downloadDBService = new DownloadDBService(mContext);
		MyDowloadStoryDTO entity = downloadDBService.queryUnDownloadStory(ILoginService.getIntance()
				.getLastUserId(), tollID);
		if (entity == null || TextUtils.isEmpty(entity.getId())) {
			entity = downloadDBService.queryDownloadedStory(ILoginService.getIntance().getLastUserId(), tollID);
			if (entity == null || TextUtils.isEmpty(entity.getId())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Builds external storage + DEFAULT_RECORD_SUBDIR + "/" + MD5 of the full download URL. For
	 * example, type pub with url "a.mp3" hashes PUBLIC_DOWNLOAD_URL_PREFIX + "a.mp3". The URL is
	 * chosen exactly as enqueue chooses it, so each file is named after the hash of the URL it is
	 * fetched from; both branch chains must change together.
	 */
	public static String getDownloadPath(String url, FileServicerType type) {
		StringBuffer downLoadPath = new StringBuffer();
		downLoadPath.append(Environment.getExternalStorageDirectory().getPath());
		downLoadPath.append(Constants.DEFAULT_RECORD_SUBDIR);
		downLoadPath.append(File.separator);
		if (type.equals(FileServicerType.pub)) {
			downLoadPath.append(Md5Util.getMD5Str(Constants.PUBLIC_DOWNLOAD_URL_PREFIX + url));
		} else if (type.equals(FileServicerType.audio)) {
			// In the com.jh.bbstory package, audio and the fallback types read from the public
			// server instead of their own.
			if (AppSystem.getInstance().getPackageName().equals("com.jh.bbstory")) {
				downLoadPath.append(Md5Util.getMD5Str(Constants.PUBLIC_DOWNLOAD_URL_PREFIX + url));
			} else {
				downLoadPath.append(Md5Util.getMD5Str(Constants.AUDIO_DOWNLOAD_URL_PREFIX + url));
			}
		} else if (type.equals(FileServicerType.videoDownload)) {
			// Video uses the bare download base with no GetFile prefix, both here and in enqueue.
			downLoadPath.append(Md5Util.getMD5Str(Constants.VIDEO_DOWNLOAD_BASE_URL + url));
		} else {
			if (AppSystem.getInstance().getPackageName().equals("com.jh.bbstory")) {
				downLoadPath.append(Md5Util.getMD5Str(Constants.PUBLIC_DOWNLOAD_URL_PREFIX + url));
			} else {
				downLoadPath.append(Md5Util.getMD5Str(Constants.MVPPIC_DOWNLOAD_URL_PREFIX + url));
			}
		}
		return downLoadPath.toString();
	}

	/**
	 * callback when download story complate
	 */
	public void setDownloadListener(DownloadListener listener) {
		// The listener is passed only to downloads started for a newly inserted row; restarting an
		// existing row passes null.
		this.listener = listener;
	}

	/**
	 * Enqueue a new download. 启动下载服务，开始下载。 1.未下载故事ID添加到数据库 2.开始下载任务
	 * 
	 * @param request
	 *            the parameters specifying this download
	 * @param fileType
	 *            The download server type
	 * @return the new row ID, {@link #ALREADY_EXIST} or {@link #DOWLOAD_COMPLETE}
	 */
	public long enqueue(Request request, FileServicerType fileType) {
		// Builds the same server URL that getDownloadPath hashes, using the story's media URL and
		// the server type.
		String downLoadUrl = "";
		DownloadDBService downloadDBService = new DownloadDBService(mContext);
		if (fileType.equals(FileServicerType.pub)) {
			downLoadUrl = Constants.PUBLIC_DOWNLOAD_URL_PREFIX + request.mStory.getMediaUrl();
		} else if (fileType.equals(FileServicerType.audio)) {
			if (AppSystem.getInstance().getPackageName().equals("com.jh.bbstory")) {
				downLoadUrl = Constants.PUBLIC_DOWNLOAD_URL_PREFIX + request.mStory.getMediaUrl();
			} else {
				downLoadUrl = Constants.AUDIO_DOWNLOAD_URL_PREFIX + request.mStory.getMediaUrl();
			}
		} else if (fileType.equals(FileServicerType.videoDownload)) {
			downLoadUrl = Constants.VIDEO_DOWNLOAD_BASE_URL + request.mStory.getMediaUrl();
		} else {
			if (AppSystem.getInstance().getPackageName().equals("com.jh.bbstory")) {
				downLoadUrl = Constants.PUBLIC_DOWNLOAD_URL_PREFIX + request.mStory.getMediaUrl();
			} else {
				downLoadUrl = Constants.MVPPIC_DOWNLOAD_URL_PREFIX + request.mStory.getMediaUrl();
			}
		}
		// The finished-download check runs first, so a completed story returns DOWLOAD_COMPLETE
		// even if a pending row for it still exists.
		MyDowloadStoryDTO entity = downloadDBService.queryDownloadedStory(ILoginService.getIntance().getLastUserId(),
				request.mStory.getId());
		if (entity != null && !TextUtils.isEmpty(entity.getId())) {
			return DOWLOAD_COMPLETE;
		}
		entity = downloadDBService.queryUnDownloadStory(ILoginService.getIntance().getLastUserId(), request.mStory
				.getId());
		if (entity != null && !TextUtils.isEmpty(entity.getId())) {
			// 192: download already running
			if (entity.getDownloadStatus() == 192) {
				return ALREADY_EXIST;
			} else {
				// A pending row whose status is not 192 is restarted without a listener, and the
				// method then falls through to return ALREADY_EXIST.
				String downLoadPath = getDownloadPath(request.mStory.getMediaUrl(), fileType);
				DownloadService.getInstance().executeAdvanceDownloadTask(downLoadUrl, downLoadPath,
						request.mStory.getId(), null);
			}
		} else {
			String downLoadPath = getDownloadPath(request.mStory.getMediaUrl(), fileType);
			// The insert result is -1 on failure; the download starts only on success, and the
			// result is returned to the caller as the new row ID.
			long goalTime = downloadDBService.insertUnDownloadStory(ILoginService.getIntance().getLastUserId(),
					request.mStory.getId(), downLoadUrl, downLoadPath);
			if (goalTime != -1) {
				DownloadService.getInstance().executeAdvanceDownloadTask(downLoadUrl, downLoadPath,
						request.mStory.getId(), listener);
			}
			return goalTime;
		}
		// Reached by both pending-row branches, whether the download was running or has just been
		// restarted.
		return ALREADY_EXIST;
	}

	/**
	 * 启动上传服务，开始上传。 1.更新数据库上传状态为开始上传 2.向TransferService发送开放命令
	 * 
	 * @param request
	 *            the parameters specifying this upload
	 * @return "-2" if the story was waiting for upload, otherwise "-1"
	 */
	public String enqueueUpload(UploadRequest request) {
		// Only resumes a pending upload that is already stored; it never inserts one. It returns
		// "-2" even when resumeUpload declines to start because of the network state, and "-1"
		// when no row exists.
		MySpeakStorysDBService mySpeakStorysDBService = new MySpeakStorysDBService(mContext);
		MyUploadStoryDTO entity = mySpeakStorysDBService.queryUnUploadSpeakStory(request.mUserID,
				request.mStory.getId());
		if (entity != null) {
			resumeUpload(entity.getToldID());
			return ALREADY_EXIST + "";
		}
		return -1 + "";
	}

	/**
	 * 暂停下载 1.修改控制类型为暂停 2.发送暂停的动作到downloadbroadcastreceiver
	 */
	public void pauseDownload(String... toldID) {
		// The database is updated before the broadcasts, so a receiver that reads the row already
		// sees Control 1. One broadcast is sent for each id given.
		ContentValues values = new ContentValues();
		values.put("Control", 1);
		DownloadDBService downloadDBService = new DownloadDBService(mContext);
		downloadDBService.updateUnDownLoadedStory(values, toldID);

		for (String id : toldID) {
			Intent intent = new Intent(ACTION_CMD_DOWNLOAD);
			intent.putExtra(COLUMN_ID, id);
			intent.putExtra(CMD, 1);
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
		}
	}

	/**
	 * 取消故事下载 1.在数据库中标记删除并清除故事的媒体名 2.发送取消动作到downloadbroadcastrecever
	 */
	public void cancelDownload(long downloadId, String toldID) {
		// The download row is matched by its _id (downloadId), while the media name is cleared by
		// toldID, so both arguments must refer to the same story.
		ContentValues values = new ContentValues();
		values.put("Control", 3);
		DownloadDBService downloadDBService = new DownloadDBService(mContext);
		downloadDBService.updateUnDownLoadedStory(values, "_id = ?",
				new String[] { String.valueOf(downloadId) });
		StoryDBService storyDBService = new StoryDBService(mContext);
		// Clearing the media name to the empty string detaches the story from any local media file
		// name.
		storyDBService.updateStoryMediaName(toldID, "");

		Intent intent = new Intent(ACTION_CMD_DOWNLOAD);
		// Put as a long, unlike the String ids sent by pauseDownload.
		intent.putExtra(COLUMN_ID, downloadId);
		intent.putExtra(CMD, 3);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
	}

	/**
	 * 重新下载故事 将数据库的状态设置为等待下载，控制类型为继续下载 开始下载故事服务
	 */
	public void resumeDownload(String toldId) {
		// Without a network the call does nothing and gives no feedback. With a network but
		// downloads not allowed by the user's network setting, only a toast is shown.
		if (NetworkUtils.isNetworkAvaliable(mContext)) {
			if (NetworkHelper.getInst().isStoryCanDownload() == false) {
				Toast.makeText(mContext, R.string.download_setting_toast, Toast.LENGTH_LONG).show();
			} else {
				ContentValues values = new ContentValues();
				// Status 190 with Control 2 puts the row back to the state enqueue restarts, since
				// only status 192 counts as already running there.
				values.put("Status", 190);
				values.put("Control", 2);
				DownloadDBService downloadDBService = new DownloadDBService(mContext);
				downloadDBService.updateUnDownLoadedStory(values, toldId);

				startTransferService(DOWNLOAD_STORY, toldId);
			}
		}
	}

	/**
	 * 暂停上传 1.修改故事状态上传中断 2.发送暂停的动作到uploadbroadcastreceiver
	 */
	public void pauseUpload(String... toldID) {
		// Unlike pauseDownload, this also sets Status to 2 along with Control 1.
		ContentValues values = new ContentValues();
		values.put("Control", 1);
		values.put("Status", 2);

		MySpeakStorysDBService mySpeakStorysDBService = new MySpeakStorysDBService(mContext);
		mySpeakStorysDBService.updateUnUploadSpeakStory(values, toldID);

		for (String id : toldID) {
			Intent intent = new Intent(ACTION_CMD_UPLOAD);
			intent.putExtra(COLUMN_ID, id);
			intent.putExtra(CMD, 1);
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
		}
	}

	/**
	 * 取消故事上传
	 */
	public void cancelUpload(String toldId) {
		// Sends the cancel command only; unlike cancelDownload, it changes nothing in the
		// database.
		Intent intent = new Intent(ACTION_CMD_UPLOAD);
		intent.putExtra(COLUMN_ID, toldId);
		intent.putExtra(CMD, 3);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
	}

	/**
	 * 重新上传故事 将数据库的状态设置为等待上传，控制类型为继续上传 开始上传故事服务
	 * 
	 * @param toldId
	 * @return true if the upload was started
	 */
	public boolean resumeUpload(String toldId) {
		// Returns true only when a network is present and uploading is allowed. The row is set to
		// Status 1 and Control 2 before TransferService is started with UPLOAD_STORY.
		if (NetworkUtils.isNetworkAvaliable(mContext)) {
			if (NetworkHelper.getInst().isStoryCanUpload()) {
				ContentValues values = new ContentValues();
				values.put("Status", 1);
				values.put("Control", 2);
				MySpeakStorysDBService mySpeakStorysDBService = new MySpeakStorysDBService(mContext);
				mySpeakStorysDBService.updateUnUploadSpeakStory(values, toldId);

				startTransferService(UPLOAD_STORY, toldId);
				return true;
			} else {
				Toast.makeText(mContext, R.string.upload_setting_story_toast, Toast.LENGTH_LONG).show();
			}
		}
		return false;
	}

	/**
	 * Returns the live list, so callers share and can modify the manager's own copy.
	 */
	public List<String> getUploadList() {
		return uploadList;
	}

	/**
	 * Replaces the reference; the caller's list becomes the shared one.
	 */
	public void setUploadList(List<String> uploadList) {
		this.uploadList = uploadList;
	}

	/**
	 * This class contains all the information necessary to request a new download.
	 */
	public static class Request {

		/**
		 * bit flag for a mobile network.
		 */
		public static final int NETWORK_MOBILE = 1 << 0;

		/**
		 * bit flag for a wifi network.
		 */
		public static final int NETWORK_WIFI = 1 << 1;

		private Uri mUri;
		private List<Pair<String, String>> mRequestHeaders = new ArrayList<Pair<String, String>>();
		/**
		 * enqueue reads this story's id and media URL to build the download URL and the local
		 * path.
		 */
		private DownloadStoryDTO mStory;

		/**
		 * @param story
		 *            包含下载故事的必要信息
		 */
		public Request(DownloadStoryDTO story) {
			// A null story or null media URL throws NullPointerException. Video media selects the
			// videoDownload server and everything else selects audio. The scheme must be exactly
			// "http", so an https URL is rejected with IllegalArgumentException.
			if (story != null && story.getMediaUrl() != null) {
				FileServicerType type = FileServicerType.audio;
				if (story.getMediaType() == StoryUtil.MediaType.video.value()) {
					type = FileServicerType.videoDownload;
				}
				Uri uri = Uri.parse(UrlHelpers.getOriginalFileUrl(story.getMediaUrl(), type));
				String scheme = uri.getScheme();
				if (scheme == null || !scheme.equals("http")) {
					throw new IllegalArgumentException("Can only download HTTP URIs: " + uri);
				}
				mUri = uri;
				mStory = story;
			} else
				throw new NullPointerException();
		}

		/**
		 * Add an HTTP header to be included with the download request. The header will be added to the end of the
		 * request.
		 * 
		 * @param header
		 *            the HTTP header name
		 * @param value
		 *            the header value
		 * @return this object
		 */
		public Request addRequestHeader(String header, String value) {
			// A null name throws. A name containing ':' is rejected because it would split the
			// header line in the wrong place. A null value becomes "". Headers are kept in call
			// order and the method returns this, so calls can be chained.
			if (header == null) {
				throw new NullPointerException("header cannot be null");
			}
			if (header.contains(":")) {
				throw new IllegalArgumentException("header may not contain ':'");
			}
			if (value == null) {
				value = "";
			}
			mRequestHeaders.add(Pair.create(header, value));
			return this;
		}

		/**
		 * 1.包含下载故事ID 2.包含资源的uri
		 * 
		 * @return ContentValues
		 */
		ContentValues toDownloadValues() {
			ContentValues values = new ContentValues();
			// Holds for any constructed Request, because the constructor throws instead of leaving
			// mUri null.
			assert mUri != null;
			values.put("Uri", mUri.toString());
			values.put("StoryId", mStory.getId());
			return values;
		}

	}

	/**
	 * Holds the story and user id that enqueueUpload uses to find the pending upload row; neither
	 * value is checked for null.
	 */
	public static class UploadRequest {

		private String mUserID;

		private DownloadStoryDTO mStory;

		/**
		 * @param story
		 *            包含上传故事的必要信息
		 */
		public UploadRequest(DownloadStoryDTO story, String userID) {
			mStory = story;
			mUserID = userID;
		}

		/**
		 * Writes Control 2, the same continue code that resumeUpload sets.
		 */
		ContentValues toUploadValues() {
			ContentValues values = new ContentValues();
			assert mStory != null;
			values.put("StoryId", mStory.getId());
			values.put("UserID", mUserID);
			values.put("Control", 2);

			return values;
		}
	}

}
