/*
 * Tracks how many stories may still start while a limit is on. PlayController's listener hears
 * timeOut only when a limit that had run out is cancelled.
 */
package com.ixririo.audioplay.playcontrol;

/**
 * The play-count limit: set to n, it lets n - 1 more stories start after it was set; each start
 * counts one, and the start that finds it used up is refused.
 */
public class AudioPlayCount {
	private int mLeft;
	private boolean mEnable;
	private PlayController.TimerChangeListener mListener;

	public void set(int count) {
		mLeft = count;
		mEnable = true;
	}

	/** Ends the limit; when it ran out, the listener hears that the limit is over. */
	public void cancel() {
		// Read before the reset below, which would otherwise hide that the limit ran out.
		boolean ranOut = mEnable && mLeft <= 0;
		mEnable = false;
		mLeft = 0;
		if (ranOut && mListener != null) {
			mListener.timeOut();
		}
	}

	public void count() {
		// The count stops at zero: set(1), then count() leaves 0, and isStop() turns true.
		if (mEnable && mLeft > 0) {
			mLeft--;
		}
	}

	public boolean enabled() {
		return mEnable;
	}

	public boolean isStop() {
		return mEnable && mLeft <= 0;
	}

	public int getLeftCount() {
		return mLeft;
	}

	public void setChangeListener(PlayController.TimerChangeListener listener) {
		mListener = listener;
	}
}
