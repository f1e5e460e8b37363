/*
 * Holds one MediaRecorder and one MediaPlayer in a process-wide singleton, and starting either one
 * first stops the previous one. Recording writes AMR narrow-band audio to the given file. A
 * runnable on the main looper reposts itself every second to report the recorder's maximum
 * amplitude and the elapsed seconds, until stopRecorder removes it. Playback prepares
 * asynchronously and starts in the prepared callback, and the preparing flag keeps isPlaying and
 * isPreparing apart.
 */
package com.jh.contact.util;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;

/**
 * Records and plays the voice clips of the chats: one recording and one playback at a time. While
 * recording it reports the microphone level and the seconds recorded, each second.
 */
public class AudioTool {
	private static final AudioTool instance = new AudioTool();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private MediaRecorder recorder;
	private MediaPlayer player;
	/**
	 * True between prepareAsync and onPrepared.
	 */
	private boolean preparing;
	private long recordStart;
	private long recordLength;
	private MicRealTimeListener micListener;
	private CountDownTimeListener countDownListener;

	public interface MicRealTimeListener {
		void getMicRealTimeSize(float size);
	}

	public interface CountDownTimeListener {
		void getCountDownTimeSize(float size);
	}

	public static AudioTool getInstance() {
		return instance;
	}

	private final Runnable tick = new Runnable() {
		public void run() {
			// Ends the loop if the recorder was released between posts.
			if (recorder == null) {
				return;
			}
			if (micListener != null) {
				micListener.getMicRealTimeSize(recorder.getMaxAmplitude());
			}
			if (countDownListener != null) {
				// Elapsed milliseconds from recordStart as seconds: 3500 ms gives 3.5.
				countDownListener.getCountDownTimeSize((SystemClock.elapsedRealtime() - recordStart) / 1000f);
			}
			handler.postDelayed(this, 1000);
		}
	};

	public void startRecord(File file, MicRealTimeListener micListener, CountDownTimeListener countDownListener) {
		// Releases any earlier recording first, so only one recorder holds the microphone.
		stopRecorder();
		this.micListener = micListener;
		this.countDownListener = countDownListener;
		// The output file's folder must exist before prepare.
		file.getParentFile().mkdirs();
		recorder = new MediaRecorder();
		// The set calls must come in this order (source, format, encoder, file), as MediaRecorder
		// requires.
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(file.getAbsolutePath());
		try {
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			// On failure the recorder is released and no timer is posted, so a later stopRecorder
			// does nothing.
			recorder.release();
			recorder = null;
			return;
		}
		recordStart = SystemClock.elapsedRealtime();
		recordLength = 0;
		handler.postDelayed(tick, 1000);
	}

	public void stopRecorder() {
		if (recorder != null) {
			handler.removeCallbacks(tick);
			// The length is taken before stop, so it is kept even when stop throws.
			recordLength = SystemClock.elapsedRealtime() - recordStart;
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				// nothing was recorded
			}
			recorder.release();
			recorder = null;
		}
	}

	/**
	 * The length of the last recording, in whole seconds.
	 */
	public long getMillionSeconds() {
		// Integer division drops the remainder: 2900 ms gives 2.
		return recordLength / 1000;
	}

	public void playAudioFileAsy(Activity activity, MediaPlayer.OnCompletionListener listener, String path,
			String msgid) throws Exception {
		// Releases any earlier player first, so only one clip plays.
		stopPlayRecord();
		player = new MediaPlayer();
		player.setDataSource(path);
		player.setOnCompletionListener(listener);
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				preparing = false;
				mp.start();
			}
		});
		preparing = true;
		player.prepareAsync();
	}

	public boolean isPlaying() {
		return player != null && !preparing && player.isPlaying();
	}

	public boolean isPreparing() {
		return player != null && preparing;
	}

	public void stopPlayRecord() {
		if (player != null) {
			// release without stop also ends playback.
			player.release();
			player = null;
			preparing = false;
		}
	}
}
