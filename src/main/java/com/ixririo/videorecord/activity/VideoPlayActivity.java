/*
 * Opens the shared video player on one path or URI as a view intent in the download play mode,
 * passing the isFromMVP flag on.
 */
package com.ixririo.videorecord.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ixririo.videoplay.activity.VideoActivity;
import com.pelmedor.videoplayinterface.constants.VideoPlayMode;

import java.io.File;

/**
 * The preview of a recorded or picked video: the video player's screen, playing the file alone
 * (no story, no interaction panel).
 */
public class VideoPlayActivity extends VideoActivity {

	public static void startPlayerActivityByMyAdd(Activity context, String path, boolean isFromMVP) {
		Intent intent = new Intent(context, VideoPlayActivity.class);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(path.contains("://") ? Uri.parse(path) : Uri.fromFile(new File(path)));
		intent.putExtra(PLAY_MODE_EXTRA, VideoPlayMode.DOWNLOAD);
		intent.putExtra("isFromMVP", isFromMVP);
		context.startActivity(intent);
	}
}
