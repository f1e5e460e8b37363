/*
 * Builds every storage folder under one ccp directory on external storage. It builds the upload
 * and download addresses from the configured file server address. All of them are fixed when the
 * class first loads, so a later change of address is not seen.
 */
package com.jh.ccp;

import android.os.Environment;

import com.jh.common.app.application.AddressConfig;

/**
 * Where the chat platform keeps its files, and its file server.
 */
public class Constants {
	private static final String ROOT = Environment.getExternalStorageDirectory().getPath() + "/ccp/";
	public static final String STORAGE_PATH_Apk = ROOT + "apk/";
	public static final String STORAGE_PATH_IMG = ROOT + "img/";
	public static final String STORAGE_PATH_MEDIA = ROOT + "media/";
	public static final String STORAGE_PATH_LOG = ROOT + "log/";
	public static final String STORAGE_PATH_CACHE = ROOT + "cache/";
	/**
	 * Cache subfolders nest under cache/, for example ccp/cache/media/.
	 */
	public static final String STORAGE_PATH_CACHE_MEDIA = STORAGE_PATH_CACHE + "media/";
	public static final String STORAGE_PATH_CACHE_IMAGE = STORAGE_PATH_CACHE + "image/";
	public static final String STORAGE_PATH_CACHE_THUMBNAIL = STORAGE_PATH_CACHE + "thumbnail/";
	/** Uploads go to the file server's Upload, downloads come from its Files. */
	public static final String CCP_UPLOAD_FILE_URL = AddressConfig.getInstance().getFileServerAddress() + "/Files/Upload";
	public static final String CCP_DOWNLOAD_FILE_URL = AddressConfig.getInstance().getFileServerAddress() + "/Files/";
}
