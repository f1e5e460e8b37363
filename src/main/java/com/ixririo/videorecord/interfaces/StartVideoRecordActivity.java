/*
 * Opens the video recording, local video list and video player screens for the
 * IStartVideoRecordActivity contract. Before each launch it writes launch context into the
 * RecordCache singleton: either only the fromMVP flag, or, through saveRecordCache, the part ids,
 * name, order status, identity and param URL, with fromMVP cleared. Every entry point that opens
 * the camera first compares free external storage with RECORD_AVALIABLE_BYTES and shows a toast
 * instead of launching when space is short. The cache is always written before the storage check
 * and the launch, so it is updated even when the launch is refused.
 */
package com.ixririo.videorecord.interfaces;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import com.ixririo.publiccomponent.cache.RecordCache;
import com.ixririo.publiccomponent.util.Helpers;
import com.ixririo.videorecord.activity.LocalVideosActivity;
import com.ixririo.videorecord.activity.VideoCamera;
import com.ixririo.videorecord.activity.VideoPlayActivity;
import com.pelmedor.commonlib.R;
import com.pelmedor.videorecordinterface.interfaces.IStartVideoRecordActivity;

import java.io.File;

public class StartVideoRecordActivity implements IStartVideoRecordActivity {
	/**
	 * Stays null until the first getInstance call creates it.
	 */
	private static StartVideoRecordActivity inst = null;

	/**
	 * 保证录屏至少有一百M空间的容量
	 */
	private long RECORD_AVALIABLE_BYTES = 100 * 1024 * 1024;

	/**
	 * Creates the instance on the first call and returns that same object on later calls.
	 */
	public static StartVideoRecordActivity getInstance() {
		if (inst == null) {
			inst = new StartVideoRecordActivity();
		}

		return inst;
	}

	@Override
	public void startLocalVideosActivity(Activity context) {
		// Sets fromMVP to true and passes true as the last argument, while the for-result variant
		// below passes false for both; 98 is passed as the request code.
		RecordCache.getInstance().saveFromMVP(true);
		LocalVideosActivity.startLocalVideosActivity(context, 0, 98, null, true);
	}

	@Override
	public void startLocalVideosActivityForResult(Activity context, int requestCode) {
		// Clears fromMVP and forwards the caller's request code unchanged.
		RecordCache.getInstance().saveFromMVP(false);
		LocalVideosActivity.startLocalVideosActivity(context, 0, requestCode, null, false);
	}

	@Override
	public void startVideoRecordActivity(Context context) {
		// The flag is written before the storage check, so it is set even when the camera is not
		// opened.
		RecordCache.getInstance().saveFromMVP(true);
		File sdCard = Environment.getExternalStorageDirectory();
		// The threshold is 100 * 1024 * 1024 = 104,857,600 bytes; with 50 MB free the toast shows
		// and the camera is not started.
		if (Helpers.getAvailableBytes(sdCard) < RECORD_AVALIABLE_BYTES) {
			Toast.makeText(context, R.string.record_check, Toast.LENGTH_SHORT).show();
		} else {
			// 打开视频录制
            VideoCamera.startVideoCamerActivity(context, true);
		}
	}

	/**
	 * Fills the full cache from the arguments, then opens the local list with request code 98 and
	 * false as the last argument.
	 */
	@Override
	public void startLocalVideosActivity(Activity context, String firstPartId, String partId,
			String name, int orderstatus, int identity, String paramUrl) {
		// 保存缓存
		saveRecordCache(firstPartId, partId, name, orderstatus, identity, paramUrl);
		// 打开本地视频
		LocalVideosActivity.startLocalVideosActivity(context, 0, 98, null, false);
	}

	/**
	 * Passes false to startVideoCamerActivity, matching the fromMVP value that saveRecordCache has
	 * just written; the plain variant passes true.
	 */
	@Override
	public void startVideoRecordActivity(Context context, String firstPartId, String partId,
			String name, int orderstatus, int identity, String paramUrl) {
		// 保存缓存
		saveRecordCache(firstPartId, partId, name, orderstatus, identity, paramUrl);
		// Space is checked only after the cache has been saved.
		File sdCard = Environment.getExternalStorageDirectory();
		if (Helpers.getAvailableBytes(sdCard) < RECORD_AVALIABLE_BYTES) {
			Toast.makeText(context, R.string.record_check, Toast.LENGTH_SHORT).show();
		} else {
			// 打开视频录制
			VideoCamera.startVideoCamerActivity(context, false);
		}

	}

	@Override
	public void startVideoRecordActivityForResult(Activity context, int requestCode) {
		// Overwrites every cached field with empty strings and zeros and clears fromMVP, so values
		// from an earlier launch do not carry over into this for-result launch.
		saveRecordCache("", "", "", 0, 0, "");
		File sdCard = Environment.getExternalStorageDirectory();
		if (Helpers.getAvailableBytes(sdCard) < RECORD_AVALIABLE_BYTES) {
			Toast.makeText(context, R.string.record_check, Toast.LENGTH_SHORT).show();
		} else {
			// 打开视频录制
			VideoCamera.startActivityForResult(context, requestCode);
		}

	}

	@Override
    public void startVideoRecordActivityForResult(Activity context, int requestCode, int videoMinLength, int videoMaxLength) {
        saveRecordCache("", "", "", 0, 0, "");
        File sdCard = Environment.getExternalStorageDirectory();
        if (Helpers.getAvailableBytes(sdCard) < RECORD_AVALIABLE_BYTES) {
            Toast.makeText(context, R.string.record_check, Toast.LENGTH_SHORT).show();
        } else {
            // 打开视频录制
            VideoCamera.startActivityForResult(context, requestCode, videoMinLength, videoMaxLength);
        }

    }

	/**
	 * Writes all six fields and then always sets fromMVP to false, so every path through this
	 * method leaves the flag cleared.
	 */
	private void saveRecordCache(String firstPartId, String partId, String name, int orderstatus,
			int identity, String paramUrl) {
		// 保存缓存
		RecordCache.getInstance().saveFirstPartId(firstPartId);
		RecordCache.getInstance().saveIdentity(identity);
		RecordCache.getInstance().saveOrderstatus(orderstatus);
		RecordCache.getInstance().saveParamUrl(paramUrl);
		RecordCache.getInstance().savePartId(partId);
		RecordCache.getInstance().savePartName(name);
		RecordCache.getInstance().saveFromMVP(false);
	}

	/**
	 * 播放视频
	 * @param context
	 * @param path
	 */
	@Override
	public void startVideoPlayActivity(Activity context, String path){
	    // Starts playback of the given path, with false as the third argument.
	    VideoPlayActivity.startPlayerActivityByMyAdd(context, path, false);
	}
}
