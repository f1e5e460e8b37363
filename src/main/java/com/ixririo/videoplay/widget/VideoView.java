/*
 * Wraps one android.media.MediaPlayer behind ijkplayer's listener types and the controller's
 * control interface, so callers set a path and listeners and get callbacks with this view as the
 * player. Two fields drive it: mCurrentState tracks where the MediaPlayer really is, and
 * mTargetState holds what the caller last asked for. The prepared callback reconciles the two by
 * seeking and starting late. openVideo always releases the old player first, so at most one
 * MediaPlayer exists. The surface may arrive before or after the player, because both the surface
 * callback and openVideo attach the display.
 */
package com.ixririo.videoplay.widget;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.ixririo.videoplay.controller.MediaController;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * The player's picture: plays one video through Android's MediaPlayer, either as the system player
 * or, once a play error forced it, as the "third" player (the same MediaPlayer opened anew), and
 * tells the screen of each step through ijkplayer's listener interfaces.
 */
public class VideoView extends SurfaceView implements IMediaPlayer, MediaController.MediaPlayerControl {

	public interface OnVideoStartListener {
		boolean onVideoStart();
	}

	public interface OnBufferOutOfTimeListener {
		void onBufferingOutOfTime();
	}

	/**
	 * Asked on each finger-up; true means the screen took the tap, and the controls are not
	 * toggled.
	 */
	public interface OnControllerTouchShow {
		boolean onControllerShow();
	}

	/** A video that is still loading after this long is reported as slow. */
	private static final long BUFFER_TIMEOUT = 15000;

	/**
	 * mCurrentState takes one of these values. start, pause, seekTo and the getters treat ERROR,
	 * IDLE and PREPARING as not ready for MediaPlayer calls.
	 */
	private static final int STATE_ERROR = -1;
	private static final int STATE_IDLE = 0;
	private static final int STATE_PREPARING = 1;
	private static final int STATE_PREPARED = 2;
	private static final int STATE_PLAYING = 3;
	private static final int STATE_PAUSED = 4;
	private static final int STATE_COMPLETED = 5;

	private Uri mUri;
	private MediaPlayer mMediaPlayer;
	private SurfaceHolder mSurfaceHolder;
	private int mCurrentState = STATE_IDLE;
	/**
	 * Holds what the caller last asked for. A start before preparation only records PLAYING here,
	 * and the prepared callback then starts playback.
	 */
	private int mTargetState = STATE_IDLE;
	/**
	 * A seek in milliseconds asked for before the player was ready; 0 means none.
	 */
	private int mSeekWhenPrepared;
	private int mBufferPercent;
	private boolean mForceThirdPlayer;
	/** 0: the system player played last, 1: the third player, -1: none yet. */
	private int mLastPlayerLocal = -1;

	private MediaController mMediaController;
	private View mBufferingIndicator;
	private IMediaPlayer.OnPreparedListener mOnPreparedListener;
	private IMediaPlayer.OnCompletionListener mOnCompletionListener;
	private IMediaPlayer.OnErrorListener mOnErrorListener;
	private IMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
	private OnVideoStartListener mOnStartListener;
	private OnBufferOutOfTimeListener mOnBufferOutOfTimeListener;
	private OnControllerTouchShow mOnControllerTouchShow;

	/**
	 * Uses the main looper, so the timeout runs on the UI thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mBufferTimeout = new Runnable() {
		@Override
		public void run() {
			// Reports only while preparation is still going. Once the player is prepared, failed
			// or released, the state has left PREPARING, and those paths also remove this
			// callback.
			if (mCurrentState == STATE_PREPARING && mOnBufferOutOfTimeListener != null) {
				mOnBufferOutOfTimeListener.onBufferingOutOfTime();
			}
		}
	};

	public VideoView(Context context) {
		super(context);
		// The surface can be created before or after openVideo. Attaching here covers the case
		// where the player already exists, and openVideo covers the other order.
		getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				mSurfaceHolder = holder;
				if (mMediaPlayer != null) {
					mMediaPlayer.setDisplay(holder);
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				// Only the display is detached; the playback state is left as it is.
				mSurfaceHolder = null;
				if (mMediaPlayer != null) {
					mMediaPlayer.setDisplay(null);
				}
			}
		});
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public void setVideoPath(String path) {
		// An empty or null path becomes a null URI. openVideo then releases the old player and
		// opens nothing.
		setVideoURI(TextUtils.isEmpty(path) ? null : Uri.parse(path));
	}

	public void setVideoURI(Uri uri) {
		mUri = uri;
		// A new video forgets any seek stored for the old one.
		mSeekWhenPrepared = 0;
		openVideo();
	}

	public Uri getVideoURI() {
		return mUri;
	}

	private void openVideo() {
		// Releasing first ends the previous player and its timeout, so only the new player's
		// callbacks update the state.
		release();
		if (mUri == null) {
			return;
		}
		// Records which player this open uses: 1 when mForceThirdPlayer is set, otherwise 0.
		mLastPlayerLocal = mForceThirdPlayer ? 1 : 0;
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mCurrentState = STATE_PREPARED;
				showBuffering(false);
				if (mOnPreparedListener != null) {
					mOnPreparedListener.onPrepared(VideoView.this);
				}
				// The stored seek is applied after the listener has seen the prepared player and
				// before any pending start.
				if (mSeekWhenPrepared != 0) {
					seekTo(mSeekWhenPrepared);
				}
				if (mTargetState == STATE_PLAYING) {
					start();
				}
			}
		});
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mCurrentState = STATE_COMPLETED;
				// openVideo leaves mTargetState as it is. A video opened after a completion
				// therefore waits for start instead of playing on its own.
				mTargetState = STATE_COMPLETED;
				if (mMediaController != null) {
					mMediaController.updatePausePlay();
				}
				if (mOnCompletionListener != null) {
					mOnCompletionListener.onCompletion(VideoView.this);
				}
			}
		});
		mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// error returns true, which tells MediaPlayer the error is handled, so MediaPlayer
				// does not go on to call the completion callback.
				return error(what, extra);
			}
		});
		mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				mBufferPercent = percent;
				if (mOnBufferingUpdateListener != null) {
					mOnBufferingUpdateListener.onBufferingUpdate(VideoView.this, percent);
				}
			}
		});
		// Any failure while setting the source or preparing goes through error as
		// MEDIA_ERROR_UNKNOWN with extra 0, the same path as a playback error.
		try {
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setDataSource(getContext(), mUri);
			if (mSurfaceHolder != null) {
				mMediaPlayer.setDisplay(mSurfaceHolder);
			}
			mMediaPlayer.setScreenOnWhilePlaying(true);
			mMediaPlayer.prepareAsync();
			mCurrentState = STATE_PREPARING;
			showBuffering(true);
			// Posted for each open; the prepared and error paths clear it through
			// showBuffering(false).
			mHandler.postDelayed(mBufferTimeout, BUFFER_TIMEOUT);
		} catch (Exception e) {
			error(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	/**
	 * Moves both states to ERROR, so start, seek and the getters refuse the player until the next
	 * openVideo, then hides the indicator and tells the listener.
	 */
	private boolean error(int what, int extra) {
		mCurrentState = STATE_ERROR;
		mTargetState = STATE_ERROR;
		showBuffering(false);
		if (mOnErrorListener != null) {
			mOnErrorListener.onError(this, what, extra);
		}
		return true;
	}

	/**
	 * Hiding also cancels the pending timeout, since the loading it watches is over. Showing does
	 * not post the timeout; openVideo does.
	 */
	private void showBuffering(boolean show) {
		if (!show) {
			mHandler.removeCallbacks(mBufferTimeout);
		}
		if (mBufferingIndicator != null) {
			mBufferingIndicator.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * mTargetState is kept here, so an openVideo that follows still honours a pending start.
	 */
	private void release() {
		mHandler.removeCallbacks(mBufferTimeout);
		if (mMediaPlayer != null) {
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mCurrentState = STATE_IDLE;
	}

	public void stopPlayback() {
		release();
		// Unlike release, this also drops the caller's request, so no later prepare starts
		// playback by itself.
		mTargetState = STATE_IDLE;
		showBuffering(false);
	}

	/**
	 * True only in PREPARED, PLAYING, PAUSED and COMPLETED, the states in which the player is
	 * called directly.
	 */
	private boolean isInPlaybackState() {
		return mMediaPlayer != null && mCurrentState != STATE_ERROR && mCurrentState != STATE_IDLE
				&& mCurrentState != STATE_PREPARING;
	}

	@Override
	public void start() {
		// When the player is not ready, only the target changes, and the prepared callback makes
		// the actual start.
		if (isInPlaybackState()) {
			mMediaPlayer.start();
			mCurrentState = STATE_PLAYING;
			if (mOnStartListener != null) {
				mOnStartListener.onVideoStart();
			}
		}
		mTargetState = STATE_PLAYING;
		if (mMediaController != null) {
			mMediaController.updatePausePlay();
		}
	}

	@Override
	public void pause() {
		// Setting the target even when nothing is paused keeps a video that is still preparing
		// from starting once it is ready.
		if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
			mCurrentState = STATE_PAUSED;
		}
		mTargetState = STATE_PAUSED;
		if (mMediaController != null) {
			mMediaController.updatePausePlay();
		}
	}

	/** Plays on after a pause; false when there is nothing open to play on, so that the caller starts it. */
	public boolean resume() {
		// A null player (after release or stopPlayback) or an error state needs a fresh open. Any
		// other state, even PREPARING, goes through start.
		if (mMediaPlayer == null || mCurrentState == STATE_ERROR) {
			return false;
		}
		start();
		return true;
	}

	@Override
	public void seekTo(int msec) {
		if (isInPlaybackState()) {
			mMediaPlayer.seekTo(msec);
			mSeekWhenPrepared = 0;
		} else {
			// For example, seekTo(30000) while the player is preparing makes it begin at 30
			// seconds once prepared.
			mSeekWhenPrepared = msec;
		}
	}

	@Override
	public boolean isPlaying() {
		return isInPlaybackState() && mMediaPlayer.isPlaying();
	}

	@Override
	public int getCurrentPosition() {
		return isInPlaybackState() ? mMediaPlayer.getCurrentPosition() : 0;
	}

	@Override
	public int getDuration() {
		// -1 means the length is not known yet; the current position reads 0 in the same states.
		return isInPlaybackState() ? mMediaPlayer.getDuration() : -1;
	}

	@Override
	public int getBufferPercentage() {
		return mBufferPercent;
	}

	public boolean isForceThirdPlayer() {
		return mForceThirdPlayer;
	}

	public void setForceThirdPlayer(boolean force) {
		mForceThirdPlayer = force;
	}

	/**
	 * openVideo overwrites whatever setLastPlayerLocal stored here.
	 */
	public int isLastPlayerLocal() {
		return mLastPlayerLocal;
	}

	public void setLastPlayerLocal(int type) {
		mLastPlayerLocal = type;
	}

	/**
	 * Links the two both ways: the controller gets this view as its player, and start, pause and
	 * completion refresh the controller's pause-play button.
	 */
	public void setMediaController(MediaController controller) {
		mMediaController = controller;
		if (controller != null) {
			controller.setMediaPlayer(this);
		}
	}

	public void setMediaBufferingIndicator(View indicator) {
		mBufferingIndicator = indicator;
	}

	public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
		mOnPreparedListener = l;
	}

	public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
		mOnCompletionListener = l;
	}

	public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
		mOnErrorListener = l;
	}

	public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener l) {
		mOnBufferingUpdateListener = l;
	}

	public void setOnStartListener(OnVideoStartListener l) {
		mOnStartListener = l;
	}

	public void setOnBufferOutOfTimeListener(OnBufferOutOfTimeListener l) {
		mOnBufferOutOfTimeListener = l;
	}

	public void setOnControllerTouchShow(OnControllerTouchShow l) {
		mOnControllerTouchShow = l;
	}

	/** A tap shows or hides the controls, unless the screen took the tap to close its own panel. */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Only the finger-up of a gesture toggles the controls, and nothing happens without a
		// controller.
		if (ev.getAction() == MotionEvent.ACTION_UP && mMediaController != null) {
			if (mOnControllerTouchShow != null && mOnControllerTouchShow.onControllerShow()) {
				return true;
			}
			if (mMediaController.isShowing()) {
				mMediaController.hide();
			} else {
				mMediaController.show();
			}
		}
		// Every event is consumed, including ACTION_DOWN, which the view must accept in order to
		// receive the ACTION_UP that follows.
		return true;
	}
}
