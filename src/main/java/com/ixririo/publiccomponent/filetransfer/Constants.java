package com.ixririo.publiccomponent.filetransfer;

import android.os.Environment;

import com.jh.common.app.application.AddressConfig;

/**
 * Contains the internal constants that are used in the download manager.
 * As a general rule, modifying these constants should be done with care.
 * 
 */
public class Constants {
	
	/**
	 * Every base address is read once, when this class is first loaded. AddressConfig must be
	 * ready before any field here is touched, and later changes to its addresses are never seen.
	 */
	public static final String PUBLIC_BASE_URL = AddressConfig.getInstance()
			.getFileServerAddress();
	/**
	 * MVPPIC_BASE_RUL and AUDIO_BASE_URL read the same address key, so picture and audio URLs
	 * always point at the same server.
	 */
	public static final String MVPPIC_BASE_RUL = AddressConfig.getInstance()
			.getAddress("AudioFileServerAddress");
	public static final String AUDIO_BASE_URL = AddressConfig.getInstance()
			.getAddress("AudioFileServerAddress");
	public static final String VIDEO_UPLOAD_BASE_URL = AddressConfig.getInstance()
			.getAddress("VideoFileServerAddress"); 
	/**
	 * The streaming and download video bases have no path suffix in this class. Callers append the
	 * media path straight to the configured address.
	 */
	public static final String VIDEO_STREAM_BASE_URL = AddressConfig.getInstance()
			.getAddress("MVPStreamMediaAdress");
	public static final String VIDEO_DOWNLOAD_BASE_URL = AddressConfig.getInstance()
			.getAddress("MVPDownloadMediaAdress");
	/**
	 * Each suffix is appended to its base as is; the bases (ipfile.xml) end without a "/", so
	 * every suffix begins with one.
	 */
	public static final String PUBLIC_UPLOAD_URL = PUBLIC_BASE_URL
			+ "/Pelmedor.JAP.BaseApp.FileServer.SV.FileSV.svc/UploadFile";
	public static final String MVPPIC_UPLOAD_URL = MVPPIC_BASE_RUL
			+ "/Pelmedor.JAP.BaseApp.FileServer.UI/FileManage/UploadFile";
	public static final String AUDIO_UPLOAD_URL = AUDIO_BASE_URL
			+ "/Pelmedor.JAP.BaseApp.FileServer.UI/FileManage/UploadFile";
  public static final String VIDEO_UPLOAD_URL = VIDEO_UPLOAD_BASE_URL
               + "/Pelmedor.JAP.BaseApp.FileServer.UI/FileManage/UploadFile";
	public static final String BBSTORY_UPLOAD_URL = PUBLIC_BASE_URL
			+ "/Pelmedor.JAP.BaseApp.FileServer.UI/FileManage/UploadFile";
	/**
	 * The PREFIX forms end in "fileURL=", so callers append the file path directly. Nothing here
	 * encodes that path.
	 */
	public static final String PUBLIC_UPLOAD_URL_PREFIX = PUBLIC_BASE_URL
			+ "/Pelmedor.JAP.BaseApp.FileServer.SV.FileSV.svc/UploadFile?fileURL=";
	public static final String MVPPIC_UPLOAD_URL_PREFIX = MVPPIC_BASE_RUL
			+ "/Pelmedor.JAP.BaseApp.FileServer.UI/FileManage/UploadFile?fileURL=";
	public static final String AUDIO_UPLOAD_URL_PREFIX = AUDIO_BASE_URL
			+ "/Pelmedor.JAP.BaseApp.FileServer.UI/FileManage/UploadFile?fileURL=";
  public static final String VIDEO_UPLOAD_URL_PREFIX = VIDEO_UPLOAD_BASE_URL
               + "/Pelmedor.JAP.BaseApp.FileServer.UI/FileManage/UploadFile?fileURL=";
	public static final String BBSTORY_UPLOAD_URL_PREFIX = PUBLIC_BASE_URL
			+ "/Pelmedor.JAP.BaseApp.FileServer.UI/FileManage/UploadFile?fileURL=";
	/**
	 * TransferManager.getDownloadPath hashes these download prefixes into local file names.
	 * Changing a prefix renames every cached file, so earlier downloads would no longer be found.
	 */
	public static final String PUBLIC_DOWNLOAD_URL_PREFIX = PUBLIC_BASE_URL
			+ "/Pelmedor.JAP.BaseApp.FileServer.UI/FileManage/GetFile?fileURL=";
	public static final String MVPPIC_DOWNLOAD_URL_PREFIX = MVPPIC_BASE_RUL
			+ "/Pelmedor.JAP.BaseApp.FileServer.UI/FileManage/GetFile?fileURL=";
	public static final String AUDIO_DOWNLOAD_URL_PREFIX = AUDIO_BASE_URL
			+ "/Pelmedor.JAP.BaseApp.FileServer.UI/FileManage/GetFile?fileURL=";
	public static final String TAG = "DownloadManager";

  public static final String KNOWN_SPURIOUS_FILENAME = "lost+found";
  public static final String RECOVERY_DIRECTORY = "recovery";
  /**
   * These directories are resolved from the external storage path once, at class load. A storage
   * path that changes afterwards is not reflected here.
   */
  public static final String CACHE_DIR = Environment.getExternalStorageDirectory().getPath() + "/com.jh.mvp/cache";
  public static final String JH_FILES_DIR = Environment.getExternalStorageDirectory().getPath() + "/com.jh.mvp";
  /**
   * All three cache subfolders sit under CACHE_DIR. Moving CACHE_DIR moves all of them too.
   */
  public static final String CACHE_THUMB_DIR = CACHE_DIR + "/thumb";
  public static final String CACHE_THUMB_PIC = CACHE_DIR + "/pic";
  public static final String CACHE_THUMB_SCRIPT = CACHE_DIR + "/script";
  /**
   * An intent is sent from the notification when it is deleted
   */
  public static final String ACTION_HIDE = "android.intent.action.DOWNLOAD_HIDE";
  /**
   * An intent is sent from the notification when it is clicked
   */
  public static final String ACTION_OPEN = "android.intent.action.DOWNLOAD_OPEN";
  /**
   * An intent is sent from the notification when it is clicked
   */
  public static final String ACTION_LIST = "android.intent.action.DOWNLOAD_LIST";
  /**
   * An intent is sent from the DownloadReceiver when a download needs to be retried.
   */
  public static final String ACTION_RETRY = "android.intent.action.DOWNLOAD_WAKEUP";
	/**
	 * The default base name for downloaded files
	 */
	public static final String DEFAULT_DL_FILENAME = "downloadfile";
	/**
	 * Separator placed between a file name and its sequence number
	 */
	public static final String FILENAME_SEQUENCE_SEPARATOR = "-";
	/**
	 * The `.bin' extension used when the initial filename has no extension and the MIME type indicates an unrecognized
	 * type.
	 */
	public static final String DEFAULT_DL_BINARY_EXTENSION = ".bin";
	/**
	 * The `.html' extension used when the initial filename/MIME type indicate an HTML file
	 */
	public static final String DEFAULT_DL_HTML_EXTENSION = ".html";
	/**
	 * The `.txt' extension used when the initial filename/MIME type indicate an text file
	 */
	public static final String DEFAULT_DL_TEXT_EXTENSION = ".txt";
	/**
	 * The default User-Agent request header string when none is provided
	 */
	public static final String DEFAULT_USER_AGENT = "BBStory";

	/**
	 * The MIME type used for a apk media
	 */
	public static final String MIMETYPE_APK = "application/vnd.android.package";
	/**
	 * The subdirectory of external storage where recorded files are kept
	 */
	public static final String DEFAULT_RECORD_SUBDIR = "/com.jh.mvp/record";

	/**
	 * Size of the read buffer, in bytes
	 */
	public static final int BUFFER_SIZE = 4 * 1024;
	/**
	 * The minimum amount of progress that has to be made before the threads will update the notification and the
	 * database.
	 */
	public static final int MIN_PROGRESS_STEP = (4 * 1024);
	/**
	 * The minimum amount of time that has to elapse before the threads will update the notification and the database
	 */
	public static final long MIN_PROGRESS_TIME = 1500;
	/**
	 * The maximum number of rows in the database (FIFO)
	 */
	public static final int MAX_DOWNLOADS = 1000;
	/**
	 * The number of times that the download manager will retry its network operations when no progress is happening
	 * before it gives up.
	 */
	public static final int MAX_RETRIES = 5;
	/**
	 * The minimum amount of time that the download manager accepts for a Retry-After response header with a parameter in
	 * delta-seconds.
	 */
	public static final int MIN_RETRY_AFTER = 30; // 30s
	/**
	 * The maximum amount of time that the download manager accepts for a Retry-After response header with a parameter in
	 * delta-seconds.
	 */
	public static final int MAX_RETRY_AFTER = 24 * 60 * 60; // 24h
	/**
	 * The maximum number of redirects.
	 */
	public static final int MAX_REDIRECTS = 5;
	/**
	 * The time between a failure and the first retry, in seconds.
	 */
	public static final int RETRY_FIRST_DELAY = 30;

}
