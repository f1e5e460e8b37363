/*
 * Builds publishing's endpoints from AddressConfig and reads its settings from assets. The service
 * URLs are fixed when the class first loads. The upload URLs join a file server's base, a slash
 * and the shared UPLOAD_PATH.
 */
package com.jh.publish.utils;

import com.jh.common.app.application.AddressConfig;
import com.jh.common.app.application.AppSystem;

/**
 * Publishing's server addresses, from ipfile.xml, and its settings, from the asset publish.xml.
 */
public class Constants {
	/**
	 * Static finals are computed once, so an address that AddressConfig changes after this class
	 * loads is not seen here.
	 */
	public static final String PUBLISH_IMAGE_URL = AddressConfig.getInstance().getAddress("NewsAddress")
			+ "Pelmedor.AMP.News.SV.PublishNewsSV.svc/PublishImages";
	public static final String PUBLISH_AUDIO_URL = AddressConfig.getInstance().getAddress("NewsAddress")
			+ "Pelmedor.AMP.News.SV.PublishNewsSV.svc/PublishAudiosOrVideos";
	/** The file servers' bases; a file's path is appended to them. */
	public static final String PIC_UPLOAD_BASE_URL = AddressConfig.getInstance().getFileServerAddress() + "/";
	public static final String AUDIO_UPLOAD_BASE_URL = AddressConfig.getInstance().getAddress("AudioFileServerAddress") + "/";
	public static final String VIDEO_UPLOAD_BASE_URL = AddressConfig.getInstance().getAddress("VideoFileServerAddress") + "/";
	private static final String UPLOAD_PATH = "Pelmedor.JAP.BaseApp.FileServer.UI/FileManage/UploadFile";

	/**
	 * The result is PIC_UPLOAD_BASE_URL, which already ends in a slash, followed by UPLOAD_PATH.
	 */
	public static String getPicUploadUrl() {
		return PIC_UPLOAD_BASE_URL + UPLOAD_PATH;
	}

	public static String getAudioUploadUrl() {
		return AUDIO_UPLOAD_BASE_URL + UPLOAD_PATH;
	}

	public static String getVideoUploadUrl() {
		return VIDEO_UPLOAD_BASE_URL + UPLOAD_PATH;
	}

	/** A publishing setting (the news parts that the menu's publish screens post to). */
	public static String getSetting(String key) {
		return AppSystem.getInstance().readXMLFromAssets("publish.xml", key);
	}
}
