/*
 * Plays one audio file with a MediaPlayer and keeps a seek bar and an elapsed-time label in step
 * with it. Subclasses inflate their layout through setPlayStoryView and hand over the buttons,
 * seek bar and time label through the setters, which must happen before any playback or visibility
 * call. setDataUrl loads and prepares the player. Play, pause, resume and seek each move the timer
 * base mSampleStart, and the time label is derived from it. mUpdateTimer reposts itself on
 * mHandler every 200 ms until pause, stop, completion or a seek-bar drag removes it. Audio focus
 * is requested before playing and abandoned before pausing or stopping.
 */
package com.ixririo.audiorecord.view;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixririo.publiccomponent.util.LogUtils;
import com.pelmedor.audiorecordinterface.interfaces.IPlayAudioView;
import com.pelmedor.commonlib.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public abstract class BasePlayStoryView extends LinearLayout implements
		View.OnClickListener, SeekBar.OnSeekBarChangeListener, AudioManager.OnAudioFocusChangeListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, IPlayAudioView {

	private Context mContext;
	private static final String TAG = "PlayStoryView";
	private AudioManager mAudioManager;
	/** 播放时的进度条 */
	private SeekBar mPlayProgess;
	/** 开始播放的时间 */
	private long mSampleStart = 0;
	/** 是否正在拖动进度条 */
	private boolean mIsTracking;
	/** 播放时的计时器 */
	private TextView mPlayTime;
	private static final int MESSAGE_PROGRESS_VOICE = 2;
	private static final int MESSAGE_UPDATE_STORY = 0;
	private static final int MESSAGE_UPDATE_STORY_FAIL = 1;
	private static final int STATE_PLAYING = 0;
	private static final int STATE_PLAY_PAUSE = 1;
	private static final int STATE_PLAY_STOP = 2;
	

	/** 播放按钮 */
	private ImageView mPlayButton;
	/** 回退按钮 */
	private Button mBackButton;
	/** 重新录音按钮 */
	private Button mReRecordButton;
	/**
	 * Divider views that are hidden together with the re-record or re-upload button.
	 */
	private View reRecordSplit;
	/** 重新上传按钮 */
	private Button mReUploadButton;
	/** 保存按钮 */
	private Button mCommitButton;
	private View reUploadSplit;

	/**
	 * Format string from resources that takes hour, minute and second as three long values.
	 */
	private String mTimerFormat;

	private MediaPlayer mPlayer;

	/** 音频显示播放时间 */
	private int mAudioTime;
	// 播放暂停的时刻，继续播放时换算为暂停的时长
	private long mPlayDelay;
	// 播放是否暂停
	private boolean bPlayerPause;
	/* 播放音频的文件路径 */
	private String dataUrl;
	/**
	 * Record, upload or preplay, which picks the visible action buttons in setDataSourseType.
	 */
	private DataSourseType dataSourseType;

	/**
	 * Receives the back, re-record, re-upload and save clicks; each click is ignored while this is
	 * null.
	 */
	private IPlayAudioView.PlayDeal playDeal;
	/**
	 * Cached focus state, where -1 differs from AUDIOFOCUS_GAIN, so the first play always sends a
	 * focus request.
	 */
	private int mAudioFocusState = -1;
	private ProgressDialog mProgressDialog;

	/**
	 * Self-rescheduling tick, because updatePlayTimerView(false) posts it again after 200 ms.
	 */
	protected Runnable mUpdateTimer = new Runnable() {
		@Override
		public void run() {
			updatePlayTimerView(false);
		}
	};

	/**
	 * Every constructor caches the AudioManager and timer format, so views built from code or from
	 * XML behave the same.
	 */
	public BasePlayStoryView(Context context) {
		super(context);
		mContext = context;
		mAudioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
		mTimerFormat = mContext.getResources().getString(R.string.timer_format);
	}

	public BasePlayStoryView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;
		mAudioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
		mTimerFormat = mContext.getResources().getString(R.string.timer_format);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public BasePlayStoryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		mContext = context;
		mAudioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
		mTimerFormat = mContext.getResources().getString(R.string.timer_format);
	}

	@Override
	public void setPlayStoryView(int layoutId) {
		// Listeners are wired in the subclass's initPlayStoryView, which receives the inflated
		// view before setViews runs.
		View view = LayoutInflater.from(mContext).inflate(layoutId, null);
		view.setOnClickListener(this);
		initPlayStoryView(view);
		setViews();

	}

	public abstract void initPlayStoryView(View view);

	public abstract void setViews();

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.play_button) {
			// With no data URL the play button does nothing; otherwise it pauses a playing player,
			// resumes a paused one, or starts from the beginning.
			if (TextUtils.isEmpty(dataUrl)) {
			} else {
				if (mPlayer != null && mPlayer.isPlaying()) {
					pauseStory();
				} else {
					if (bPlayerPause) {
						contiuePlayStory();
					} else {
						startPlayStory();
					}
				}
			}
		} else if (v.getId() == R.id.back_record) {
			if (playDeal != null) {
				playDeal.back();
			}
		} else if (v.getId() == R.id.rerecording) {
			if (playDeal != null) {
				playDeal.reRecord();
			}
		} else if (v.getId() == R.id.reuploading) {
			if (playDeal != null) {
				playDeal.reUpload();
			}
		} else if (v.getId() == R.id.commit) {
			if (playDeal != null) {
				// The saved length is mAudioTime, the whole-second duration taken when the file
				// was loaded.
				playDeal.save(mAudioTime);
			}
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only drags by the user move the label; timer-driven progress updates redraw it in
		// updatePlayTimerView instead. Example: 120 s audio, max 100, progress 50 gives 60 s.
		if (mIsTracking) {
			int curTime = (mAudioTime * progress) / mPlayProgess.getMax();
			updateCurTime(curTime);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		mIsTracking = true;
		// Stops the ticker so it does not overwrite the label while the thumb is being dragged.
		mHandler.removeCallbacks(mUpdateTimer);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		mIsTracking = false;
		if (tryToGainAudioFocus() && null != mPlayer) {
			int progress = seekBar.getProgress();
			// 进度条位置换算为毫秒
			int position = (int) (mAudioTime * 1000 * (progress * 1.0f / seekBar.getMax()));
			mPlayer.start();
			updatePlayButton(STATE_PLAYING);
			mPlayer.seekTo(position);
			// Sets mSampleStart to now minus 30000 ms, so getProgress reports 30 s and the ticker
			// restarts from there.
			resetmSampleStart(position);
		}
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		LogUtils.getInst().logD(TAG, "onAudioFousChange" + focusChange);
		// 暂时失去焦点，暂停播放
		if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
			audioChange();
			// 永久失去焦点，暂停播放
		} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
			audioChange();
			// 暂时失去焦点，可降低音量继续播放
		} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
			LogUtils.getInst().logD(TAG, "focusChange = -3");
			// 重新获得焦点
		} else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
			LogUtils.getInst().logD(TAG, "focusChange = 1");
		}

	}

	// 暂停播放
	private void audioChange() {
		pauseStory();
	}

	// 设置定时器开始的时间
	private void resetmSampleStart(long curTime) {
		// Backdates the start so the wall-clock difference in getProgress equals the current play
		// position.
		mSampleStart = System.currentTimeMillis() - curTime;
		updatePlayTimerView(false);
	}

	// 设置播放界面的时间
	public void updateCurTime(int curtime) {
		String timeStr = getTimeStr(curtime);
		mPlayTime.setText(timeStr);
	}

	private void resetPlayProgress() {
		if (mPlayProgess != null) {
			mPlayProgess.setProgress(0);
		}
		if (mPlayTime != null) {
			mPlayTime.setText("");
		}
	}

	// 初始化播放器并获取音频时长（至少1秒）
	private void initOrigPlay() {
		// Any previous player is stopped and released before a new one is built.
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
		mPlayer = new MediaPlayer();
		try {
			if (TextUtils.isEmpty(dataUrl)) {
				// An empty URL falls back to a fixed file path.
				mPlayer.setDataSource("/sdcard/new" + ".wav");
			} else {
				File file = new File(dataUrl);
				FileInputStream fis = new FileInputStream(file);
				mPlayer.setDataSource(fis.getFD());
			}
			mPlayer.setOnCompletionListener(this);
			mPlayer.setOnErrorListener(this);
			// prepare is synchronous, so the duration is ready as soon as this returns.
			mPlayer.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			mPlayer.release();
			mPlayer = null;
		} catch (IOException e) {
			e.printStackTrace();
			mPlayer.release();
			mPlayer = null;
		}
		// A failed load leaves mPlayer null, so getDuration runs only on a prepared player.
		if (mPlayer != null) {
			mAudioTime = mPlayer.getDuration() / 1000;
		}
		// Duration is truncated to whole seconds and clamped to at least 1, so 800 ms becomes 1 s;
		// a failed load keeps the previous value, clamped the same way.
		mAudioTime = mAudioTime > 1 ? mAudioTime : 1;

	}

	/**
	 * 子类实现更新音频显示时间的方法
	 */
	@Override
	public void initAudioLastTime() {

	}

	// 开始播放
	@Override
	public void startPlayStory() {
		if (tryToGainAudioFocus() && null != mPlayer) {
			// Starting from the beginning resets the timer base to now and clears the bar and
			// label.
			mSampleStart = System.currentTimeMillis();
			resetPlayProgress();
			mPlayer.start();
			updatePlayTimerView(false);
			updatePlayButton(STATE_PLAYING);
		}
	}

	// 继续播放
	public void contiuePlayStory() {
		if (tryToGainAudioFocus() && null != mPlayer) {
			mPlayer.start();
			bPlayerPause = false;
			//确定已经暂停了 多长时间
			mPlayDelay = SystemClock.uptimeMillis() - mPlayDelay;
			// Adding the pause length to the base keeps the paused span out of the elapsed time.
			setPauseTime(mPlayDelay);//更新播放定时器时间偏移
			updatePlayTimerView(false);
			updatePlayButton(STATE_PLAYING);
		}
	}

	@Override
	public boolean isPlaying() {
		return mPlayer != null ? mPlayer.isPlaying() : false;
	}

	// 停止播放
	@Override
	public void stopStory() {
		// Stops only when abandoning focus is granted.
		if (giveUpAudioFocus() && null != mPlayer) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
			// Reloads the same file so the next play click can start again.
			initOrigPlay();
			if (bPlayerPause) {
				// Clearing the pause flag makes the next click call startPlayStory instead of
				// resuming.
				bPlayerPause = false;
				mPlayDelay = 0;
			}
			mHandler.removeCallbacks(mUpdateTimer);
			updatePlayButton(STATE_PLAY_STOP);
			resetPlayProgress();
		}
	}

	// 暂停播放
	@Override
	public void pauseStory() {
		// Pauses only when focus is abandoned, then stores the uptime at which the pause began.
		if (giveUpAudioFocus() && null != mPlayer) {
			mPlayer.pause();
			bPlayerPause = true;
			mPlayDelay = SystemClock.uptimeMillis();
			mHandler.removeCallbacks(mUpdateTimer);
			updatePlayButton(STATE_PLAY_PAUSE);
		}
	}

	/**
	 * 更新播放的时间
	 */
	public void updatePlayTimerView(boolean end) {

		int progress = getProgress();
		// A one-second clip shows its full length at once, because whole-second counting would
		// show 0 for almost all of its playback.
		if (end || mAudioTime == 1) {
			progress = mAudioTime;
		}
		String timeStr = getTimeStr(progress);
		mPlayTime.setText(timeStr);
		// Example: max 100, 30 s elapsed of 120 s gives bar position 25.
		int barProgress = (mAudioTime == 0) ? 0 : mPlayProgess.getMax()
				* progress / mAudioTime;
		mPlayProgess.setProgress(barProgress);
		if (!end) {
			// Only calls with end false keep the 200 ms ticker running.
			mHandler.postDelayed(mUpdateTimer, 200);// 每200毫秒更新一次
		}

	}

	public int getProgress() {
		long t = System.currentTimeMillis();
		// Whole seconds since mSampleStart, using wall-clock time.
		return (int) ((t - mSampleStart) / 1000);
	}

	public void updatePlayButton(int status) {
		if (mPlayButton != null) {
			// Paused and stopped states share one image; only playing shows the other.
			if (status == STATE_PLAY_PAUSE) {
				setPlayButtonStartImageResource();
			} else if (status == STATE_PLAYING) {
				setPlayButtonPauseImageResource();
			} else {
				setPlayButtonStartImageResource();
			}

		}

	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Stops the ticker, so the label keeps its last value.
		mHandler.removeCallbacks(mUpdateTimer);
		updatePlayButton(STATE_PLAY_STOP);

	}

	private void setPauseTime(long pauseTime) {
		mSampleStart += pauseTime;
	}

	/**
	 * Handles no messages; it only posts and removes mUpdateTimer on the looper of the thread that
	 * built the view.
	 */
	protected final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			default:
				break;

			}
		}
	};
	
	public void hideProgessDialog(){
		// Dismisses only a dialog that is still showing and drops the reference.
		if(mProgressDialog!=null&&mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
			mProgressDialog=null;
		}
	}

	public void showSaveStoryDialog() {
		LogUtils.getInst().logD(TAG, "showSaveStoryDialog");
		 // The dialog is kept in mProgressDialog so hideProgessDialog can dismiss it later.
		 mProgressDialog = ProgressDialog.show(mContext, "",
				getResources().getString(R.string.save_story_processing));
	}

	@Override
	public void setPlayDeal(PlayDeal deal) {
		this.playDeal = deal;

	}

	@Override
	public void setDataSourseType(DataSourseType type) {
		this.dataSourseType = type;
		// 来自录音界面的
		if (type.equals(DataSourseType.record)) {
			mReUploadButton.setVisibility(View.GONE);
			mReRecordButton.setVisibility(View.VISIBLE);
			mCommitButton.setVisibility(View.VISIBLE);
			reUploadSplit.setVisibility(View.GONE);

		} else if (type.equals(DataSourseType.upload)) {
			mReRecordButton.setVisibility(View.GONE);
			mReUploadButton.setVisibility(View.VISIBLE);
			mCommitButton.setVisibility(View.VISIBLE);
			reRecordSplit.setVisibility(View.GONE);

		} else if (type.equals(DataSourseType.preplay)) {
			mReUploadButton.setVisibility(View.GONE);
			mReRecordButton.setVisibility(View.GONE);
			mCommitButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void setDataUrl(String url) {
		this.dataUrl = url;
		// Loads the new file right away, which also releases any player already open.
		initOrigPlay();
	}

	/**
	 * 请求焦点
	 */
	private boolean tryToGainAudioFocus() {
		boolean isSuccess = true;
		if (mAudioFocusState != AudioManager.AUDIOFOCUS_GAIN) {
			// The cached state becomes GAIN after any request, so later calls skip the request and
			// return true until giveUpAudioFocus sets it to LOSS.
			int request = mAudioManager.requestAudioFocus(this,
					AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN);
			isSuccess = (request == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
			mAudioFocusState = AudioManager.AUDIOFOCUS_GAIN;
		}

		return isSuccess;

	}

	/**
	 * 放弃焦点
	 */
	private boolean giveUpAudioFocus() {
		boolean isSuccess = true;
		// Always abandons focus and records LOSS; the result says whether the abandon was granted.
		int request = mAudioManager.abandonAudioFocus(this);
		if (request == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			isSuccess = (request == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
			mAudioFocusState = AudioManager.AUDIOFOCUS_LOSS;
		} else {
			isSuccess = false;
			mAudioFocusState = AudioManager.AUDIOFOCUS_LOSS;
		}
		return isSuccess;
	}

	public void hideReRecording() {

		mReRecordButton.setVisibility(View.GONE);
		reRecordSplit.setVisibility(View.GONE);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// The failed player is released and dropped; returning false makes MediaPlayer call
		// onCompletion next, which stops the ticker and resets the button.
		mp.reset();
		mp.release();
		mPlayer = null;
		return false;
	}

	public void setmPlayButton(ImageView mPlayButton) {
		this.mPlayButton = mPlayButton;
	}

	public void setmBackButton(Button mBackButton) {
		this.mBackButton = mBackButton;
	}

	public void setmReRecordButton(Button mReRecordButton) {
		this.mReRecordButton = mReRecordButton;
	}

	public void setReRecordSplit(View reRecordSplit) {
		this.reRecordSplit = reRecordSplit;
	}

	public void setmPlayProgess(SeekBar mPlayProgess) {
		this.mPlayProgess = mPlayProgess;
	}

	public void setmPlayTime(TextView mPlayTime) {
		this.mPlayTime = mPlayTime;
	}

	public void setmCommitButton(Button mCommitButton) {
		this.mCommitButton = mCommitButton;
	}

	public void setmReUploadButton(Button mReUploadButton) {
		this.mReUploadButton = mReUploadButton;
	}

	public void setReUploadSplit(View reUploadSplit) {
		this.reUploadSplit = reUploadSplit;
	}

	public void setPlayButtonStartImageResource() {
		mPlayButton
				.setImageResource(R.drawable.recorder_play_pause);
	}

	public void setPlayButtonPauseImageResource() {
		mPlayButton.setImageResource(R.drawable.recorder_play_button);
	}

	@Override
	public int getAudioTime() {
		return mAudioTime;
	}

	public String getTimeStr(int time) {
		// Splits seconds into hours, minutes and seconds, for example 3725 gives 1, 2 and 5.
		long hour = 0;
		long minute = 0;
		long second = time;
		if (second > 59) {
			minute = second / 60;
			second = second % 60;
		}
		if (minute > 59) {
			hour = minute / 60;
			minute = minute % 60;
		}
		String timeStr = String.format(mTimerFormat, hour, minute, second);
		return timeStr;
	}

	@Override
	public void initAudioPlayingTime() {

	}

}
