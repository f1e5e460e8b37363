/*
 * Adds variants of DownloadListener that carry the download's name. DownloadService calls
 * setDownloadAllSize once, the three-argument progress method with the running total, and success
 * or failed with the name.
 */
package com.jh.common.download;

/**
 * Hears every download of DownloadService, each named by its id (or its url when it has none).
 */
public interface GlobalDownLoadListener extends DownloadListener {
	void setDownloadedSize(String url_or_Guid, float downloadedSize, float allSize);

	void setDownloadedSize(String url_or_Guid, float downloadedSize);

	void setDownloadAllSize(String url_or_Guid, float downLoadAllSize);
}
