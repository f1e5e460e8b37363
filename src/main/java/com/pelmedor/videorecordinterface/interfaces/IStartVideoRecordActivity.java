/*
 * Declares how callers open the video component's screens: list or pick local videos, record a
 * video, or play a file by its path. The ForResult variants take an Activity rather than a
 * Context, because an Android result can only come back to an Activity, under the request code
 * given.
 */
package com.pelmedor.videorecordinterface.interfaces;

import android.app.Activity;
import android.content.Context;

/**
 * Entry points of the video component's recording, local video and playback screens.
 */
public interface IStartVideoRecordActivity {
	void startLocalVideosActivity(Activity context);

	/** Picks a local video; the result carries "filepath" and "fileSecond". */
	void startLocalVideosActivityForResult(Activity context, int requestCode);

	void startVideoRecordActivity(Context context);

	void startLocalVideosActivity(Activity context, String firstPartId, String partId, String name, int orderstatus,
			int identity, String paramUrl);

	void startVideoRecordActivity(Context context, String firstPartId, String partId, String name, int orderstatus,
			int identity, String paramUrl);

	/** Records a video; the result carries "filepath" and "fileSecond". */
	void startVideoRecordActivityForResult(Activity context, int requestCode);

	/**
	 * Like the two-argument form, with minimum and maximum video lengths passed as ints.
	 */
	void startVideoRecordActivityForResult(Activity context, int requestCode, int videoMinLength, int videoMaxLength);

	void startVideoPlayActivity(Activity context, String path);
}
