/*
 * Keeps the upload entry it follows for subclasses and logs a failed upload's path with its
 * exception; subclasses supply the other UploadListener callbacks.
 */
package com.jh.ccp.utils;

import android.util.Log;

import com.jh.ccp.bean.UploadFile;
import com.jh.common.upload.UploadListener;

/**
 * Follows the upload of one picture of a notice.
 */
public abstract class MyUploadListener implements UploadListener {
	protected final UploadFile.UploadFileInner inner;

	public MyUploadListener(UploadFile.UploadFileInner inner) {
		this.inner = inner;
	}

	@Override
	public void failed(String filePath, Exception e) {
		Log.w("MyUploadListener", "upload failed: " + filePath, e);
	}
}
