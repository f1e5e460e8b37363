/*
 * Stand-in for the maker's recorder library (com.jh.bbstory.recorder), which no registry serves.
 * It is not that library: it records with Android's MediaRecorder (AAC in an MPEG-4 file at the
 * path it is given), pauses and goes on with MediaRecorder's own pause and resume, and reports the
 * loudness from getMaxAmplitude a few times a second.
 */
package com.jh.bbstory.recorder.media;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;

public class Recorder {
	/** Told the loudness while recording: getMaxAmplitude / 100, from 0 to about 327. */
	public interface VolumeChange {
		void update(float volume);
	}

	private MediaRecorder mRecorder;
	private FileOutputStream mOut;
	private boolean mRecording;
	private boolean mPaused;
	private VolumeChange mVolumeChange;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mVolumeTick = new Runnable() {
		@Override
		public void run() {
			if (mRecording && !mPaused && mVolumeChange != null) {
				mVolumeChange.update(mRecorder.getMaxAmplitude() / 100f);
				mHandler.postDelayed(this, 200);
			}
		}
	};

	public Recorder(Context context) {
	}

	public void setVolumeChange(VolumeChange volumeChange) {
		mVolumeChange = volumeChange;
	}

	public void startRecord(File file) {
		try {
			mOut = new FileOutputStream(file);
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mRecorder.setOutputFile(mOut.getFD());
			mRecorder.prepare();
			mRecorder.start();
			mRecording = true;
			mPaused = false;
			mVolumeTick.run();
		} catch (Exception e) {
			stopRecord();
		}
	}

	/** Pauses a running recording, or goes on with a paused one. */
	public void pauseRecorder() {
		if (!mRecording) {
			return;
		}
		if (mPaused) {
			mRecorder.resume();
			mPaused = false;
			mVolumeTick.run();
		} else {
			mRecorder.pause();
			mPaused = true;
		}
	}

	public boolean isRecordPause() {
		return mPaused;
	}

	public boolean isRecording() {
		return mRecording;
	}

	public void stopRecord() {
		mHandler.removeCallbacks(mVolumeTick);
		if (mRecorder != null) {
			try {
				if (mRecording) {
					mRecorder.stop();
				}
			} catch (RuntimeException e) {
				// Stopped before any sound came: the file stays empty.
			}
			mRecorder.release();
			mRecorder = null;
		}
		try {
			if (mOut != null) {
				mOut.close();
			}
		} catch (Exception e) {
			// Nothing more to write.
		}
		mOut = null;
		mRecording = false;
		mPaused = false;
	}
}
