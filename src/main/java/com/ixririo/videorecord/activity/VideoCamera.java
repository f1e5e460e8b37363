/*
 * Drives one camera recording at a time. startRecord opens the camera, hands it to a MediaRecorder
 * writing an MP4 under the record folder, and starts a one-second tick; endRecording stops the
 * tick and the recorder and frees both. mRecording and the tick's mSeconds are the state shared by
 * onClick, the tick and the pause handling. stopRecord chooses where the file goes from the intent
 * extras and the static edit listener. A pause in mid-recording ends the take, and onResume starts
 * a fresh one.
 */
package com.ixririo.videorecord.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ixririo.videorecord.util.CameraActivityManager;
import com.pelmedor.commonlib.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Records a video with the camera and the microphone: the first tap starts, the next stops (not
 * before the shortest length; at the longest it stops itself). The video then goes to the edit
 * screen, back to the screen that asked for it, or to the edit screen that is re-recording.
 */
public class VideoCamera extends Activity implements View.OnClickListener {

	public interface OnEditRecordListener {
		void onEditRecord(String videoPath, int second);
	}

	private static final String EXTRA_FOR_RESULT = "forResult";
	private static final String EXTRA_MIN = "videoMinLength";
	private static final String EXTRA_MAX = "videoMaxLength";
	private static final File RECORD_DIR = new File(Environment.getExternalStorageDirectory() + "/com.jh.mvp/record");

	/**
	 * Static, so it outlives any one screen: whichever caller set it last receives the re-recorded
	 * file, and it stays set until it is replaced.
	 */
	private static OnEditRecordListener sEditRecordListener;

	private Camera mCamera;
	private MediaRecorder mRecorder;
	private SurfaceView mPreview;
	private Button mRecord;
	private TextView mTime;
	private String mPath;
	private int mSeconds;
	/**
	 * Limits in seconds from the intent; 0 means no limit in both the tick and onClick.
	 */
	private int mMinLength, mMaxLength;
	private boolean mRecording;
	/**
	 * Set when onPause cut a recording short, so that onResume knows to record again.
	 */
	private boolean mPausedRecording;
	private final Handler mHandler = new Handler();
	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			mSeconds++;
			// Shows minutes and seconds; for example, 75 seconds reads 01:15.
			mTime.setText(String.format("%02d:%02d", mSeconds / 60, mSeconds % 60));
			// Reaching the maximum ends the take from the tick itself. Otherwise the next tick is
			// posted a second later.
			if (mMaxLength > 0 && mSeconds >= mMaxLength) {
				stopRecord();
			} else {
				mHandler.postDelayed(this, 1000);
			}
		}
	};

	public static void setonEditRecordListener(OnEditRecordListener listener) {
		sEditRecordListener = listener;
	}

	public static void startVideoCamerActivity(Context context, boolean isFromMVP) {
		Intent intent = new Intent(context, VideoCamera.class);
		// Sends no forResult extra and the create type, so stopRecord passes the take on to the
		// edit screen as a new story.
		intent.putExtra("moduleType", RecordVideoActivity.RECORD_TYPE_CREATE);
		intent.putExtra("isFromMVP", isFromMVP);
		context.startActivity(intent);
	}

	public static void startActivityForResult(Activity context, int requestCode) {
		// Limits of 0 record with no shortest or longest length.
		startActivityForResult(context, requestCode, 0, 0);
	}

	public static void startActivityForResult(Activity context, int requestCode, int videoMinLength, int videoMaxLength) {
		Intent intent = new Intent(context, VideoCamera.class);
		intent.putExtra(EXTRA_FOR_RESULT, true);
		intent.putExtra(EXTRA_MIN, videoMinLength);
		intent.putExtra(EXTRA_MAX, videoMaxLength);
		intent.putExtra("isFromMVP", false);
		context.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_camera);
		CameraActivityManager.getInstance().add(this);
		mMinLength = getIntent().getIntExtra(EXTRA_MIN, 0);
		mMaxLength = getIntent().getIntExtra(EXTRA_MAX, 0);
		mPreview = (SurfaceView) findViewById(R.id.video_camera_preview);
		mTime = (TextView) findViewById(R.id.video_camera_time);
		mRecord = (Button) findViewById(R.id.video_camera_record);
		mRecord.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (!mRecording) {
			startRecord();
		} else if (mSeconds < mMinLength) {
			Toast.makeText(this, getString(R.string.video_record_too_short, mMinLength), Toast.LENGTH_SHORT).show();
		} else {
			stopRecord();
		}
	}

	private void startRecord() {
		RECORD_DIR.mkdirs();
		// The file name comes from the current time to the second.
		mPath = new File(RECORD_DIR, new SimpleDateFormat("'ITOLD'_yyyyMMdd_HHmmss").format(new Date()) + ".mp4").getAbsolutePath();
		try {
			new File(mPath).createNewFile();
			// The camera is unlocked before MediaRecorder takes it. The setters follow
			// MediaRecorder's required order: sources, then output format, then encoders and file,
			// then prepare and start.
			mCamera = Camera.open();
			mCamera.unlock();
			mRecorder = new MediaRecorder();
			mRecorder.setCamera(mCamera);
			mRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mRecorder.setOutputFile(mPath);
			mRecorder.setPreviewDisplay(mPreview.getHolder().getSurface());
			mRecorder.prepare();
			mRecorder.start();
		} catch (IOException | RuntimeException e) {
			// Any failure frees whatever was opened. mRecording stays false, so the next tap tries
			// again.
			release();
			Toast.makeText(this, R.string.video_record_failed, Toast.LENGTH_SHORT).show();
			return;
		}
		// The recording state and the counter are set only after start succeeded, and the first
		// tick comes a second later.
		mRecording = true;
		mSeconds = 0;
		mRecord.setText(R.string.video_record_stop);
		mHandler.postDelayed(mTick, 1000);
	}

	private void stopRecord() {
		endRecording();
		// The first matching route wins: a caller waiting for a result, then an edit screen that
		// asked for a new take, otherwise the edit screen for a new story. That last route leaves
		// this screen open.
		if (getIntent().getBooleanExtra(EXTRA_FOR_RESULT, false)) {
			Intent data = new Intent();
			data.putExtra("filepath", mPath);
			// Sent as a long, the same type the local video list returns under this name.
			data.putExtra("fileSecond", (long) mSeconds);
			setResult(RESULT_OK, data);
			finish();
		} else if (getIntent().getIntExtra("moduleType", RecordVideoActivity.RECORD_TYPE_CREATE) == RecordVideoActivity.RECORD_TYPE_EDIT
				&& sEditRecordListener != null) {
			sEditRecordListener.onEditRecord(mPath, mSeconds);
			finish();
		} else {
			RecordVideoActivity.startRecordActivityByNew(this, mPath, mSeconds, getIntent().getBooleanExtra("isFromMVP", true));
		}
	}

	private void endRecording() {
		// The tick is removed first, so it cannot call stopRecord again while the recorder is
		// stopping.
		mHandler.removeCallbacks(mTick);
		mRecording = false;
		mRecord.setText(R.string.video_record_start);
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			// Stopped before any frame came: the file stays as it is.
		}
		release();
	}

	private void release() {
		if (mRecorder != null) {
			// The recorder is freed before the camera, because it holds the camera.
			mRecorder.release();
			mRecorder = null;
		}
		if (mCamera != null) {
			// lock takes the camera back from MediaRecorder before the camera is released.
			mCamera.lock();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Ends the take so the camera is free while the screen is hidden; the file written so far
		// is kept.
		if (mRecording) {
			mPausedRecording = true;
			endRecording();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mPausedRecording) {
			mPausedRecording = false;
			// The new take goes to a new file, with the counter back at zero.
			startRecord();
		}
	}

	@Override
	protected void onDestroy() {
		// Clears any pending tick and frees the camera if the screen ends while recording.
		mHandler.removeCallbacks(mTick);
		release();
		CameraActivityManager.getInstance().remove(this);
		super.onDestroy();
	}
}
