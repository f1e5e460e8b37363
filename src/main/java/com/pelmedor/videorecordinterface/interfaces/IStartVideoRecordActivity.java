package com.pelmedor.videorecordinterface.interfaces;

import android.app.Activity;
import android.content.Context;

/** Opens the video recorder or the list of local videos. */
public interface IStartVideoRecordActivity {
	public static final String InterfaceName = "IStartVideoRecordActivity";

	public void startLocalVideosActivity(Activity context);

	public void startLocalVideosActivityForResult(Activity context, int requestCode);

	public void startVideoRecordActivity(Context context);

	public void startLocalVideosActivity(Activity context, String firstPartId, String partId, String name,
			int orderstatus, int identity, String paramUrl);

	public void startVideoRecordActivity(Context context, String firstPartId, String partId, String name,
			int orderstatus, int identity, String paramUrl);

	public void startVideoRecordActivityForResult(Activity context, int requestCode);

	public void startVideoRecordActivityForResult(Activity context, int requestCode, int videoMinLength,
			int videoMaxLength);

	public void startVideoPlayActivity(Activity context, String path);
}
