package com.jh.common.download;

/**
 * Told how every resumable download goes, each named by its id (or its URL when it has none).
 */
public interface GlobalDownLoadListener extends DownloadListener {

	void setDownloadedSize(String url_or_Guid, float downloadedSize, float allSize);

	void setDownloadedSize(String url_or_Guid, float downloadedSize);

	void setDownloadAllSize(String url_or_Guid, float downLoadAllSize);
}
