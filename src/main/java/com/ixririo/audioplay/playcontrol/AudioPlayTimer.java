/*
 * Schedules a one-shot wake-up alarm that broadcasts a play-timer action a given number of minutes
 * from now, and reports how much of that time remains. start first calls stop to cancel any
 * earlier alarm, then records the start time and minute count. stop resets all state to the idle
 * values: minutes -1, start time 0, disabled.
 */
package com.ixririo.audioplay.playcontrol;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.ixririo.publiccomponent.util.LogUtils;

import java.util.Calendar;

/**
 * play timer controler
 */
public class AudioPlayTimer {
    private static final int MINUTE_UNIT = 1000 * 60;
    private final String ACTION_PlAYTIMER = "com.jh.bbstory.PLAYTIMER";
    private long mAlarmSetTime;
    private Context mContext;
    private int mMinute;
    private PendingIntent mIntent;

    private boolean mEnable;

    public AudioPlayTimer(Context c) {
        mContext = c;
        mMinute = -1;
        mEnable = false;
        mAlarmSetTime = 0;
    }

    public void start(int m) {
        stop();
        mEnable = true;
        mMinute = m;
        Intent intent = new Intent(ACTION_PlAYTIMER);
        mIntent = PendingIntent.getBroadcast(mContext, 0, intent, 0);
        intent.setClassName("com.jh.bbstory.player", "PlayTimerReceiver");
        Calendar calendar = Calendar.getInstance();

        mAlarmSetTime = System.currentTimeMillis();

        calendar.setTimeInMillis(mAlarmSetTime);

        calendar.add(Calendar.MINUTE, m);

        AlarmManager mAlarm = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // The alarm time is the current wall-clock time plus m minutes; RTC_WAKEUP lets it fire
        // while the device sleeps.
        mAlarm.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), mIntent);
        LogUtils.getInst().logV("PlayTimer start", "calendar.getTimeInMillis()= " + calendar.getTimeInMillis());
    }

    public void stop() {
        if (mIntent != null) {
            AlarmManager mAlarm = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            mAlarm.cancel(mIntent);
        }
        mIntent = null;
        mMinute = -1;
        mEnable = false;
        mAlarmSetTime = 0;
    }

    /**
     * Returns true while a positive minute count is set, that is, after start with m > 0 and
     * before stop.
     */
    public boolean isStop() {
        return mMinute > 0;
    }

    /**
     * timer enable
     *
     * @return
     */
    public boolean enabled() {
        return mEnable;
    }

    /**
     * Rounds the remaining time up to whole minutes: with 10 minutes set and 3.5 elapsed,
     * remainTime is 390000 ms, 390000 / 60000 = 6, plus one gives 7. Returns mMinute (-1 when
     * idle) before any start, 0 once the time has passed, and mMinute if the clock reads earlier
     * than the start. mMinute * MINUTE_UNIT is int arithmetic, so counts above 35791 minutes wrap.
     */
    public int getMinutesLeft() {
        if (mAlarmSetTime == 0) {
            return mMinute;
        } else {
            long time = System.currentTimeMillis();
            long remainTime = (mAlarmSetTime + mMinute * MINUTE_UNIT) - time;
            if (remainTime < 0) {
                return 0;
            } else if (remainTime >= mMinute * MINUTE_UNIT) {
                return mMinute;
            } else {
                int remain = (int) (remainTime / MINUTE_UNIT);
                return remain + 1;
            }
        }
    }
}
