/*
 * Reports the result of a download: either the saved file's local path or a bare failure.
 */
package com.jh.ccp.callback;

/**
 * Told when a chat message's file has been downloaded, or could not be.
 */
public interface VideoDownloadListener {
	void success(String localPath);

	void failed();
}
