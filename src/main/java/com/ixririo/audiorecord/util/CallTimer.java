package com.ixririo.audiorecord.util;

import android.os.Handler;
import android.os.SystemClock;

import com.ixririo.publiccomponent.util.LogUtils;

/**
 * This class, used by an Activity to show an “elapsed time” field on the screen, maintains periodic timers, ticking
 * once a second.
 */
public class CallTimer extends Handler {

    private static final String TAG = "CallTimer";
    private long mStartCallTime;
    private long mDelay = 0;
    private long mInterval;
    private long mLastReportedTime;
    private boolean mTimerRunning;
    protected OnTickListener mListener;
    private PeriodicTimerCallback mTimerCallback;



    public interface OnTickListener {
        public void onTickForCallTimeElapsed(long timeElapsed);
    }

    public CallTimer(OnTickListener listener) {
        mListener = listener;
        mTimerCallback = new PeriodicTimerCallback();
    }

    /**
     * Must run before the first periodicUpdateTimer(); until then the interval is 0 and the while
     * loop below would never end.
     */
    public void init(){
        mInterval = 1000;
        mLastReportedTime = SystemClock.uptimeMillis();  // Initialize for first cycle.
        mStartCallTime = mLastReportedTime;
    }

    /**
     * Run over time
     */
    public void periodicUpdateTimer() {
        // Guards against posting a second callback while one is pending; cancelTimer() and the
        // callback clear the flag.
        if (!mTimerRunning) {
            // Use an interval of precision of one second
            mTimerRunning = true;
            long now = SystemClock.uptimeMillis();
            LogUtils.getInst().logD(TAG, "now" + now);
	        
            // Where we are versus the interval timings.
            long nextReport = mLastReportedTime + mInterval;
            LogUtils.getInst().logD(TAG, "newReport" + nextReport);
            // Skip ticks that are in the past compared to the interval.
            while (now >= nextReport) {
                // Advances in whole intervals until the deadline is strictly after now, so a late
                // callback skips missed ticks instead of firing them in a burst. With last=1000,
                // interval=1000 and now=3500, this yields 4000.
                nextReport = nextReport + mInterval;
            }

            // Schedule the next update for the next interval.
            postAtTime(mTimerCallback, nextReport);
            // The scheduled deadline becomes the new base, so ticks stay on the grid started by
            // init() and do not drift with callback lateness.
            mLastReportedTime = nextReport;
            long duration = now - mStartCallTime;//从开始录音 到现在一共多长时间
            LogUtils.getInst().logD(TAG, "duration" + duration);
	        
            updateElapsedTime(duration);
        }
    }

    
    protected void updateElapsedTime(long millisecondTime) {
        if (mListener != null) {
            // Reports whole seconds, truncated: 2999 ms becomes 2.
            mListener.onTickForCallTimeElapsed(millisecondTime/1000);
        }
    }

    /**
     * Cancel timeout timer.
     */
    public void cancelTimer() {
        removeCallbacks(mTimerCallback);
        mTimerRunning = false;
    }

    public boolean bTimerRunning() {
        return mTimerRunning;
    }
    
    public void resetStartCallTime(long delay){
        // Shifts the start forward by the given delay so that paused time is left out of the
        // reported duration.
        mStartCallTime+=delay;
    }
    
    // Schedule timer callback periodically to set time label.
    private class PeriodicTimerCallback implements Runnable {

        @Override
        public void run() {
            // The flag must be cleared first, or periodicUpdateTimer() would return without
            // rescheduling and the timer would stop.
            mTimerRunning = false;
            periodicUpdateTimer();
        }
    }
}
