/*
 * Builds a bottom bar of video controls in code and wires each button to a MediaPlayerControl or
 * an OnVideoChangeListener. A main-thread Handler runs two tasks. One is a fade-out that hides the
 * bar after its timeout and is restarted by each show. The other is a progress task that reposts
 * itself every second from attach to detach, refreshing the bar and reporting the position while
 * playing. The owner sets the player and listeners after construction, and every use checks them
 * for null.
 */
package com.ixririo.videoplay.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixririo.publiccomponent.entity.MediaDTO;
import com.pelmedor.commonlib.R;
import com.pelmedor.videoplayinterface.constants.VideoPlayMode;

/**
 * The player's controls over the video: play and pause, previous and next, the position bar, the
 * definition and the switch between portrait and full screen. They hide themselves a few seconds
 * after they were shown, and report the position once a second while a video plays.
 */
public class MediaController extends FrameLayout {

	/** What the controls drive: the video view. */
	public interface MediaPlayerControl {
		void start();

		void pause();

		/**
		 * Positions and durations are in milliseconds, as time() reads them; the buffer percentage
		 * is multiplied by 10 onto the bar's 0 to 1000 scale.
		 */
		int getDuration();

		int getCurrentPosition();

		void seekTo(int pos);

		boolean isPlaying();

		int getBufferPercentage();
	}

	public interface GetStory {
		MediaDTO getCurPlayStory();
	}

	public interface OnShownListener {
		/**
		 * Called only when the shown state flips: true on show, false on hide.
		 */
		void onShown(boolean shown);
	}

	public interface OnVideoChangeListener {
		void onScreenChange();

		VideoPlayMode getPlayMode();

		void onDefinitionSelected(int def);

		void onPauseClick();

		void onStartClick();

		void onPreviousClick();

		void onNextClick();

		/**
		 * While it returns true, show does nothing.
		 */
		boolean isVideoAdPlaying();

		/**
		 * Called about once a second, and only while the player is playing.
		 */
		void onProgressUpdate(int pos, int duration);
	}

	/**
	 * Milliseconds before the bar hides itself.
	 */
	private static final int DEFAULT_TIMEOUT = 3000;
	private static final int PROGRESS_PERIOD = 1000;
	/** The definitions a story's videos come in: 1 standard, 2 high, 3 super. */
	private static final int DEFINITIONS = 3;

	private MediaPlayerControl mPlayer;
	private View mAnchor;
	private GetStory mGetStory;
	private OnShownListener mShownListener;
	private OnVideoChangeListener mVideoChangeListener;
	private boolean mShowing;
	/**
	 * Only updateDefinitionButton changes it, so a click asks for the next definition but the
	 * button advances only when the owner calls back.
	 */
	private int mDefinition = 1;

	private final LinearLayout mBar;
	private final Button mPrevious, mPausePlay, mNext, mDefinitionButton, mScreen;
	private final SeekBar mProgress;
	private final TextView mTime;
	/**
	 * Tied to the main looper so both tasks touch the views on the UI thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private final Runnable mFadeOut = new Runnable() {
		@Override
		public void run() {
			hide();
		}
	};

	private final Runnable mShowProgress = new Runnable() {
		@Override
		public void run() {
			int pos = setProgress();
			if (mPlayer != null && mPlayer.isPlaying() && mVideoChangeListener != null) {
				mVideoChangeListener.onProgressUpdate(pos, mPlayer.getDuration());
			}
			// Reposts itself even while the bar is hidden; only onDetachedFromWindow stops it.
			mHandler.postDelayed(this, PROGRESS_PERIOD);
		}
	};

	public MediaController(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBar = new LinearLayout(context);
		mBar.setOrientation(LinearLayout.HORIZONTAL);
		mBar.setGravity(Gravity.CENTER_VERTICAL);
		mBar.setBackgroundResource(R.color.video_controller_bg);
		mPrevious = button(R.string.video_controller_previous);
		mPausePlay = button(R.string.video_controller_play);
		mNext = button(R.string.video_controller_next);
		mProgress = new SeekBar(context);
		// Zero width with weight 1 lets the seek bar take all the room the buttons leave.
		mBar.addView(mProgress, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		mTime = new TextView(context);
		mTime.setTextColor(0xFFFFFFFF);
		mBar.addView(mTime);
		mDefinitionButton = button(R.string.video_definition_1);
		mScreen = button(R.string.video_controller_fullscreen);
		addView(mBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

		mPausePlay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				doPauseResume();
				// Calling show after the toggle restarts the hide timer and refreshes the labels.
				show();
			}
		});
		mPrevious.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mVideoChangeListener != null) {
					mVideoChangeListener.onPreviousClick();
				}
			}
		});
		mNext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mVideoChangeListener != null) {
					mVideoChangeListener.onNextClick();
				}
			}
		});
		mDefinitionButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mVideoChangeListener != null) {
					// Asks for the next definition in a cycle: 1 gives 2, 2 gives 3, 3 gives 1.
					mVideoChangeListener.onDefinitionSelected(mDefinition % DEFINITIONS + 1);
				}
				show();
			}
		});
		mScreen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mVideoChangeListener != null) {
					mVideoChangeListener.onScreenChange();
				}
			}
		});
		// The bar counts in thousandths of the duration.
		mProgress.setMax(1000);
		mProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				if (fromUser && mPlayer != null) {
					// Multiplied as a long because a one-hour video is 3,600,000 ms, and times
					// 1000 that overflows an int. E.g. progress 250 of a 200,000 ms video seeks to
					// 50,000.
					mPlayer.seekTo((int) ((long) mPlayer.getDuration() * progress / 1000));
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
				// Keeps the bar up while dragging; onStopTrackingTouch rearms the timer.
				mHandler.removeCallbacks(mFadeOut);
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
				show();
			}
		});
		// Starts hidden, matching mShowing false.
		setVisibility(View.GONE);
	}

	private Button button(int text) {
		Button b = new Button(getContext());
		b.setText(text);
		mBar.addView(b);
		return b;
	}

	public void setMediaPlayer(MediaPlayerControl player) {
		mPlayer = player;
		updatePausePlay();
	}

	public void setAnchorView(View view) {
		mAnchor = view;
	}

	public void setGetStory(GetStory getStory) {
		mGetStory = getStory;
	}

	public void setOnShownListener(OnShownListener l) {
		mShownListener = l;
	}

	public void setOnVideoChangeListener(OnVideoChangeListener l) {
		mVideoChangeListener = l;
	}

	public void updateDefinitionButton(int def) {
		mDefinition = def;
		int[] names = { R.string.video_definition_1, R.string.video_definition_2, R.string.video_definition_3 };
		// Maps 1, 2 and 3 to the three names; 0 wraps to the third and 4 to the first.
		mDefinitionButton.setText(names[(def - 1 + DEFINITIONS) % DEFINITIONS]);
	}

	public boolean isShowing() {
		return mShowing;
	}

	public void show() {
		show(DEFAULT_TIMEOUT);
	}

	public void show(int timeout) {
		// Nothing shows over a playing advertisement, and the timer is left as it was.
		if (mVideoChangeListener != null && mVideoChangeListener.isVideoAdPlaying()) {
			return;
		}
		if (!mShowing) {
			mShowing = true;
			setVisibility(View.VISIBLE);
			// SIMPLE mode hides previous and next; the mode is read only when the bar goes from
			// hidden to shown.
			boolean simple = mVideoChangeListener != null && mVideoChangeListener.getPlayMode() == VideoPlayMode.SIMPLE;
			mPrevious.setVisibility(simple ? View.GONE : View.VISIBLE);
			mNext.setVisibility(simple ? View.GONE : View.VISIBLE);
			if (mShownListener != null) {
				mShownListener.onShown(true);
			}
		}
		// Runs on every call, so showing an already visible bar still refreshes it and restarts
		// the timer; a timeout of 0 or less keeps the bar up until hide.
		setProgress();
		updatePausePlay();
		mHandler.removeCallbacks(mFadeOut);
		if (timeout > 0) {
			mHandler.postDelayed(mFadeOut, timeout);
		}
	}

	public void hide() {
		// The pending fade is dropped first, and listeners hear only a real change of state.
		mHandler.removeCallbacks(mFadeOut);
		if (mShowing) {
			mShowing = false;
			setVisibility(View.GONE);
			if (mShownListener != null) {
				mShownListener.onShown(false);
			}
		}
	}

	/** Lets the controls hide a while after the user left them. */
	public void dismissControllerDelayed() {
		// Rearms the timer without showing the bar; if the bar is hidden, the later hide changes
		// nothing.
		mHandler.removeCallbacks(mFadeOut);
		mHandler.postDelayed(mFadeOut, DEFAULT_TIMEOUT);
	}

	@Override
	public void setEnabled(boolean enabled) {
		// The full-screen button is left out, so it stays usable while the rest are disabled.
		super.setEnabled(enabled);
		mPausePlay.setEnabled(enabled);
		mPrevious.setEnabled(enabled);
		mNext.setEnabled(enabled);
		mProgress.setEnabled(enabled);
		mDefinitionButton.setEnabled(enabled);
	}

	/** Full screen offers the way back to the small picture. */
	public void changeControllerStyle(boolean isLand) {
		mScreen.setText(isLand ? R.string.video_controller_window : R.string.video_controller_fullscreen);
	}

	public void updatePausePlay() {
		// The label names the action a click will take: pause while playing, play otherwise.
		mPausePlay.setText(mPlayer != null && mPlayer.isPlaying() ? R.string.video_controller_pause : R.string.video_controller_play);
	}

	private void doPauseResume() {
		if (mPlayer == null) {
			// With no player, nothing toggles and no listener is called.
			return;
		}
		if (mPlayer.isPlaying()) {
			mPlayer.pause();
			if (mVideoChangeListener != null) {
				mVideoChangeListener.onPauseClick();
			}
		} else {
			mPlayer.start();
			if (mVideoChangeListener != null) {
				mVideoChangeListener.onStartClick();
			}
		}
		updatePausePlay();
	}

	private int setProgress() {
		if (mPlayer == null) {
			return 0;
		}
		int position = mPlayer.getCurrentPosition();
		int duration = mPlayer.getDuration();
		// Until the duration is above 0, the bar and the time text keep their old values, but the
		// buffer mark still updates. E.g. 90,000 of 180,000 ms sets 500.
		if (duration > 0) {
			mProgress.setProgress((int) (1000L * position / duration));
			mTime.setText(time(position) + "/" + time(duration));
		}
		mProgress.setSecondaryProgress(mPlayer.getBufferPercentage() * 10);
		return position;
	}

	private static String time(int ms) {
		int s = ms / 1000;
		// E.g. 3,725,000 ms gives "1:02:05" and 65,000 ms gives "01:05"; under an hour the minutes
		// keep two digits, unlike Utils.formatDuration.
		return s >= 3600 ? String.format("%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
				: String.format("%02d:%02d", s / 60, s % 60);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Starts the once-a-second loop, which runs until detach.
		mHandler.post(mShowProgress);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Both tasks are removed so neither runs against a detached view; attaching again restarts
		// the progress loop.
		mHandler.removeCallbacks(mShowProgress);
		mHandler.removeCallbacks(mFadeOut);
		super.onDetachedFromWindow();
	}
}
