/*
 * Abstract LinearLayout that runs one audio recording session. A subclass inflates and binds the
 * controls, and initRecoder builds the Recorder and CallTimer. startRecoder then checks free
 * external storage, takes audio focus and writes to a timestamped file in a fixed folder. The
 * pause control toggles pause and resume, releasing or retaking focus each time, and focus loss
 * from other apps also pauses. CallTimer ticks update the time label and the seconds count, and
 * both stop paths, the stop click and the one-hour limit, hand the file path to the registered
 * RecordDeal after stopRecoder.
 */
package com.ixririo.audiorecord.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.bbstory.recorder.encode.EnCode;
import com.jh.bbstory.recorder.media.Recorder;
import com.ixririo.audiorecord.util.CallTimer;
import com.ixririo.publiccomponent.util.Helpers;
import com.ixririo.publiccomponent.util.LogUtils;
import com.pelmedor.audiorecordinterface.interfaces.IRecordAudioView;
import com.pelmedor.commonlib.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class BaseRecordStoryView extends LinearLayout implements
        View.OnClickListener, AudioManager.OnAudioFocusChangeListener, CallTimer.OnTickListener, IRecordAudioView {

    private static final String TAG = "RecordStoryView";
    /**
     * 开始录音所需的最小可用空间
     */
    private long RECORD_AVALIABLE_BYTES = 100 * 1024 * 1024;

    /**
     * 剩余的最小空间
     */
    private long MP3_AVALIABLE_BYTES = 10 * 1024 * 1024;


    /**
     * 可录的最多秒数是1小时
     */

    private static final int RECORD_MAX_LENGTH = 60 * 60;

    /**
     * 可录的最小秒数是10秒
     */

    private static final int RECORD_MIN_LENGTH = 10;


    /**
     * 录音的音频焦点状态，初始表示我们没有音频焦点
     */

    private int mAudioFocusState = AudioManager.AUDIOFOCUS_LOSS;

    /**
     * 播放模式的状态
     */

    private int mSoundEffectType = 0;

    /**
     * 录音录了多少秒了
     */
    private long mRecordSeconds = 0;

    /**
     * 正在录制的文件名
     */

    private String mRecordName;

    /**
     * 录音暂停期间的延迟
     */

    private long mDelay;

    /**
     * 录音文件路径
     */

    private String fileUrl;

    /**
     * 录音停止
     */

    private ImageView mStopRecorder;

    /**
     * 录音的视图
     */

    private View view;


    /**
     * 录音显示
     */

    private ImageView mRecordVolume;

    /**
     * 录音播放
     */

    private ImageView mRecordPauseRecorder;

    /**
     * 录音文件时间
     */

    private TextView mRecordTime;

    /**
     * Fetched in every constructor and used only to request and abandon audio focus with this view
     * as listener.
     */
    private AudioManager mAudioManager;
    private Context mContext;
    private Recorder mRecorder;
    /**
     * Created with this view, whose onTickForCallTimeElapsed receives the elapsed seconds.
     */
    private CallTimer mCallTimer;

    /**
     * Format string that takes hour, minute and second in that order, as onTickForCallTimeElapsed
     * passes them.
     */
    private String mTimerFormat;

    private IRecordAudioView.RecordDeal recordDeal;


    /**
     * 定义存放mp3的文件夹
     */
    private static final File RECORD_MP3_FILE = new File(Environment.getExternalStorageDirectory() + "/com.jh.mvp/record");

    /**
     * 编码器
     */
    private EnCode mEnCode;

    /**
     * All three constructors repeat the same setup; a new constructor must set mContext,
     * mAudioManager and mTimerFormat too, or focus handling and the time label fail.
     */
    public BaseRecordStoryView(Context context) {
        super(context);
        this.mContext = context;
        //音频管理器，用于申请音频焦点
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mTimerFormat = mContext.getResources().getString(R.string.timer_format);
    }

    public BaseRecordStoryView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.mContext = context;
        //音频管理器，用于申请音频焦点
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mTimerFormat = mContext.getResources().getString(R.string.timer_format);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public BaseRecordStoryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        //音频管理器，用于申请音频焦点
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mTimerFormat = mContext.getResources().getString(R.string.timer_format);
    }


    @Override
    public void setRecordStoryView(int layout) {
        // Inflated with no parent; onClick acts only on the pause and stop ids, so a click on this
        // root view falls through both branches.
        view = LayoutInflater.from(mContext).inflate(layout, null);
        view.setOnClickListener(this);

        //初始化view
        initRecordStoryView(view);

        //设置监听
        setViews();
    }

    public abstract void initRecordStoryView(View view);

    /**
     * 设置监听
     */

    public abstract void setViews();


    /**
     * 移除视图
     */

    public void removeRecordStoryView() {
        if (view != null) {
            this.removeView(view);
        }
    }

    /**
     * Must run before startRecoder and again after every stopRecoder, which nulls mRecorder; any
     * earlier recorder is dropped without stopRecord, so call it only when nothing is recording.
     */
    @Override
    public void initRecoder() {
        /**
         * 录音录的秒数置0
         */

        mRecordSeconds = 0;

        if (mRecorder != null) {
            mRecorder = null;
        }

        /**
         * 初始化录音管理
         */
        mRecorder = new Recorder(mContext);
        // Each volume reading from the recorder swaps the level icon through updateVolume.
        mRecorder.setVolumeChange(new Recorder.VolumeChange() {
            @Override
            public void update(float volume) {
                updateVolume(volume);
            }
        });

        /**
         * 初始化定时器
         */
        initCallTimer();

    }

    private void initCallTimer() {
        if (mCallTimer != null) {
            mCallTimer = null;
        }

        mCallTimer = new CallTimer(this);
        mCallTimer.init();
    }

    /**
     * Five buckets each 70 wide: below 70 gives sound1 and 280 or more gives sound5; for example
     * 150 fails the first two checks and shows sound3.
     */
    public void updateVolume(float volume) {
        if (volume < 70) {
            mRecordVolume.setImageResource(R.drawable.sound1);
        } else if (volume < 140) {
            mRecordVolume.setImageResource(R.drawable.sound2);
        } else if (volume < 210) {
            mRecordVolume.setImageResource(R.drawable.sound3);
        } else if (volume < 280) {
            mRecordVolume.setImageResource(R.drawable.sound4);
        } else {
            mRecordVolume.setImageResource(R.drawable.sound5);
        }
    }


    /**
     * 返回录音文件名
     */

    @SuppressLint("SimpleDateFormat")
    public String getRecordFileName() {

        Date date = new Date(System.currentTimeMillis());
        // The quoted word is a literal prefix followed by date and time to the second, with no
        // extension; two starts in the same second get the same name.
        SimpleDateFormat dateFormat = new SimpleDateFormat("'ITOLD'_yyyyMMdd_HHmmss");

        return dateFormat.format(date);
    }

    /**
     * 点击的事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.recorder_pause) {
            pauseRecoder();
        } else if (v.getId() == R.id.recorder_stop) {
            /**
             * 保存录音
             */
            if (mRecordSeconds == 0) {
                // Zero seconds and under ten seconds get different messages; in both cases the
                // session keeps running and nothing is saved.
                Toast.makeText(mContext, R.string.story_save_error_norecord,
                        Toast.LENGTH_SHORT).show();
            } else if (mRecordSeconds < RECORD_MIN_LENGTH) {
                Toast.makeText(mContext, R.string.record_save_error_short, Toast.LENGTH_SHORT).show();

            } else {
                // The path is handed over even if stopRecoder could not release focus and so left
                // the recorder running.
                stopRecoder();

                if (recordDeal != null) {
                    recordDeal.stop(fileUrl);
                }

            }
        }
    }

    /**
     * 开始录音
     */
    @Override
    public void startRecoder() {
        File file = Environment.getExternalStorageDirectory();

        // At least 100 MiB (104,857,600 bytes) must be free on the external storage root;
        // otherwise the play icon is shown so the control reads as not recording.
        if (Helpers.getAvailableBytes(file) < RECORD_AVALIABLE_BYTES) {
            Toast.makeText(mContext, R.string.record_check, Toast.LENGTH_SHORT).show();
            setRecordPlayImageResource();
        } else {


            // If focus is denied nothing starts and no message is shown.
            if (tryToGainAudioFocus()) {
                mRecordName = getRecordFileName();

                // Creates the folder when absent; an existing folder is left as it is.
                RECORD_MP3_FILE.mkdirs();
                File mp3_file = new File(RECORD_MP3_FILE, mRecordName);
                // Kept so both stop paths can pass the absolute path to RecordDeal.stop.
                fileUrl = mp3_file.getAbsolutePath();

                mRecorder.startRecord(mp3_file);

                /**
                 * 开始记时
                 */
                mCallTimer.periodicUpdateTimer();

                /**
                 * 切换为录音中的图标
                 */
                setRecordPauseImageResource();
            }

        }

    }

    /**
     * 暂停录音
     */

    @Override
    public void pauseRecoder() {
        // The pause state is flipped first and then read back. If the recorder is now paused,
        // focus is released and the timer stops; if it is running again, focus is retaken and the
        // timer resumes. When the focus step fails, pauseRecorder is called again to return to the
        // earlier state, so the recorder, timer and icon stay in step.
        mRecorder.pauseRecorder();

        if (mRecorder.isRecordPause()) {
            if (giveUpAudioFocus()) {

                mCallTimer.cancelTimer();

                // Holds the uptime at the pause moment until the resume branch turns it into a
                // duration.
                mDelay = SystemClock.uptimeMillis();

                setRecordPlayImageResource();
            } else {
                mRecorder.pauseRecorder();
            }
        } else {
            if (tryToGainAudioFocus()) {

                /**
                 * 当在录音的时候在按一次，那么就是继续录音
                 */
                mDelay = SystemClock.uptimeMillis() - mDelay;

                // mDelay is now the paused span: paused at uptime 50,000 ms and resumed at 53,000
                // ms gives 3,000, which the timer uses to shift its start time.
                mCallTimer.resetStartCallTime(mDelay);
                /**
                 * 开始计时
                 */
                mCallTimer.periodicUpdateTimer();

                setRecordPauseImageResource();
            } else {
                mRecorder.pauseRecorder();
            }
        }

    }

    @Override
    public void stopRecoder() {
        // All teardown depends on focus release being granted; otherwise the recorder, timer and
        // icon are left as they were.
        if (giveUpAudioFocus()) {

            if (mRecorder != null) {
                mRecorder.stopRecord();
                // Nulled so isRecording returns false and the next session needs initRecoder.
                mRecorder = null;
            }

            if (mCallTimer != null) {
                /**
                 * 停止定时
                 */
                mCallTimer.cancelTimer();
            }

            // Guarded because the pause control may not be bound yet.
            if (mRecordPauseRecorder != null) {
                setRecordPlayImageResource();
            }
        }
    }

    public boolean isRecording() {
        // True only while a recorder exists, reports recording, and is not paused.
        if (mRecorder != null && mRecorder.isRecording() && !mRecorder.isRecordPause()) {
            return true;
        } else {
            return false;
        }
    }

    /***
     * 放弃音频焦点
     * @return 是否成功放弃音频焦点
     * @notes:AUDIOFOCUS_REQUEST_FAILED：0，音频焦点不被承认
     * * AUDIOFOCUS_REQUEST_GRANTED:1，音频焦点要求。
     */


    private boolean giveUpAudioFocus() {
        // The state is set to LOSS whichever way the call goes, so the next tryToGainAudioFocus
        // always sends a fresh request.
        int isSuccess = mAudioManager.abandonAudioFocus(this);
        if (isSuccess == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            mAudioFocusState = AudioManager.AUDIOFOCUS_LOSS;
        } else {
            mAudioFocusState = AudioManager.AUDIOFOCUS_LOSS;
        }
        return (isSuccess == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
    }

    /***
     * 从AudioManager获得音频焦点
     * @return 是否获得音频焦点
     * @notes:AUDIOFOCUS_REQUEST_FAILED：0，音频焦点不被承认
     * * AUDIOFOCUS_REQUEST_GRANTED:1，音频焦点要求。
     */

    private boolean tryToGainAudioFocus() {

        int isSuccess = AudioManager.AUDIOFOCUS_REQUEST_GRANTED;

        // When the stored state is already GAIN, no request is made and success is returned.
        if (mAudioFocusState != AudioManager.AUDIOFOCUS_GAIN) {

            /**
             * 为音乐流请求长期的音频焦点
             */

            isSuccess = mAudioManager.requestAudioFocus(this,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

            mAudioFocusState = AudioManager.AUDIOFOCUS_GAIN;
        }

        return (isSuccess == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
    }

    /***
     * 音频焦点状态变化的回调
     * @param focusChange 焦点变化的值
     * AUDIOFOCUS_GAIN(1)：获得音频焦点。AUDIOFOCUS_LOSS（-1）：丢失音频焦点
     * AUDIOFOCUS_LOSS_TRANSIENT（-2）：暂时丢失音频焦点。AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK（-3）：暂时失去但正在播放的音频降低音量。
     */

    @Override
    public void onAudioFocusChange(int focusChange) {

        LogUtils.getInst().logD(TAG, "onAudioFousChange" + focusChange);

        // Transient and permanent loss both pause through audioChange; ducking and regaining only
        // log, so recording never resumes by itself.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            audioChange();

        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {

            audioChange();

        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {

            LogUtils.getInst().logD(TAG, "focusChange = -3");

        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {

            LogUtils.getInst().logD(TAG, "focusChange = 1");

        }


    }

    /**
     * 失去音频焦点时暂停录音
     */

    private void audioChange() {
        // Mirrors the pause branch of pauseRecoder, but focus is not abandoned here.
        if (mRecorder != null && mRecorder.isRecording()) {
            mRecorder.pauseRecorder();

            /**
             * 停止定时器
             */
            mCallTimer.cancelTimer();

            /**
             * 记录暂停时的时间点
             */

            mDelay = SystemClock.uptimeMillis();

            /**
             * 改变图标的样式
             */

            setRecordPlayImageResource();

        }
    }

    /**
     * 定时的方法
     *
     * @param elapsedSeconds
     */
    @Override
    public void onTickForCallTimeElapsed(long elapsedSeconds) {
        // Negative elapsed values are ignored, leaving the label and counter unchanged.
        if (elapsedSeconds >= 0) {
            int deltaSeconds = (int) elapsedSeconds;
            long hour = 0;
            long min = 0;
            long second = deltaSeconds;

            // Worked case: 3725 seconds gives min 62 and second 5, then hour 1 and min 2, printed
            // as 1, 2, 5.
            if (second > 59) {
                min = second / 60;
                second = second % 60;
            }

            if (min > 59) {
                hour = min / 60;
                min = min % 60;
            }

            String timeStr = String.format(mTimerFormat, hour, min, second);
            /**
             * 设置时间
             */
            mRecordTime.setText(timeStr);

            // This counter is what onClick's zero and ten-second checks and getmRecordSeconds
            // read.
            mRecordSeconds = deltaSeconds;

            /**
             * 录满1小时自动停止
             */
            if (mRecordSeconds >= RECORD_MAX_LENGTH) {
                // At 3600 seconds the session stops on its own and the path goes to RecordDeal, as
                // with a valid stop click.
                Toast.makeText(mContext, R.string.record_max, Toast.LENGTH_SHORT).show();
                stopRecoder();

                if (recordDeal != null) {
                    recordDeal.stop(fileUrl);
                }

            }
        }
    }


    @Override
    public void setRecordDeal(IRecordAudioView.RecordDeal recordDeal) {
        // May stay null; both stop paths check before calling it.
        this.recordDeal = recordDeal;
    }

    public long getmRecordSeconds() {
        return mRecordSeconds;
    }

    /**
     * Used once recording runs or resumes.
     */
    public void setRecordPauseImageResource() {
        mRecordPauseRecorder.setImageResource(R.drawable.recorder_play_button);
    }

    /**
     * Used when recording is stopped, paused, or refused for lack of space.
     */
    public void setRecordPlayImageResource() {
        mRecordPauseRecorder.setImageResource(R.drawable.recorder_play_pause);
    }

    public ImageView getmRecordPauseRecorder() {
        return mRecordPauseRecorder;
    }

    public void setmRecordPauseRecorder(ImageView mRecordPauseRecorder) {
        this.mRecordPauseRecorder = mRecordPauseRecorder;
    }

    public void setmStopRecorder(ImageView mStopRecorder) {
        this.mStopRecorder = mStopRecorder;
    }

    public void setmRecordTime(TextView mRecordTime) {
        this.mRecordTime = mRecordTime;
    }

    public void setmRecordVolume(ImageView mRecordVolume) {
        this.mRecordVolume = mRecordVolume;
    }


}
