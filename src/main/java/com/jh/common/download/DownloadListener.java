package com.jh.common.download;

/**
 * Told how one download goes: its total and loaded sizes in bytes, then success or failure.
 */
public interface DownloadListener {

	void success(String srcUrl, String saveLocation);

	void setDownloadedSize(float downloadedSize);

	void setDownAllSize(float downLoadAllSize);

	void failed(String srcUrl, Exception e);
}
