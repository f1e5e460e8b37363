/*
 * DownloadService calls these methods on the main thread: the total size once, the downloaded
 * bytes after each chunk, then success or failed.
 */
package com.jh.common.download;

/**
 * Hears one download: its size, its progress, and its end.
 */
public interface DownloadListener {
	void success(String srcUrl, String saveLocation);

	void failed(String srcUrl, Exception e);

	void setDownloadedSize(float downloadedSize);

	void setDownAllSize(float downLoadAllSize);
}
