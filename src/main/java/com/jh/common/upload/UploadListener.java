/*
 * Callback interface an upload reports through: float byte sizes while it runs, then success with
 * the stored address or failed with its exception.
 */
package com.jh.common.upload;

/**
 * Told how one upload goes: its total and sent sizes in bytes, then the uploaded file's address
 * or the failure.
 */
public interface UploadListener {

	void success(String filePath, String uploadSrc);

	void failed(String filePath, Exception e);

	void setUploadedSize(float uploadedSize);

	void setUpAllSize(float upAllSize);
}
