/*
 * Acts as the single controller for audio playback. It keeps the play list, a play-order strategy
 * chosen by the play mode, and the current story, and it drives MediaPlayerService by starting it
 * with PLAY, PAUSE, STOP and SEEK intents. Results come back as local broadcasts to
 * PlayStateReceiver, which saves progress, notifies registered listeners, reports play statistics
 * and advances when a story completes. The mode, the id of the last played story, its position and
 * its duration are kept in the "player_settings" preferences so they survive a restart. mPlayOrder
 * is built only by setPlayMedias, setPlayMode and removeMediaFromPlayList, so one of these must
 * run before starting, skipping or choosing a story. A play-count limit and a sleep timer can end
 * playback, and the count is checked before each start or skip.
 */
package com.ixririo.audioplay.playcontrol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.jh.common.app.application.AppSystem;
import com.jh.common.login.ILoginService;
import com.ixririo.audioplay.playcontrol.order.LoopOrder;
import com.ixririo.audioplay.playcontrol.order.Order;
import com.ixririo.audioplay.playcontrol.order.RandomOrder;
import com.ixririo.audioplay.playcontrol.order.RepeatOrder;
import com.ixririo.publiccomponent.db.FileDBService;
import com.ixririo.publiccomponent.db.MyRecentPlayStorysDSBService;
import com.ixririo.publiccomponent.entity.MediaDTO;
import com.ixririo.publiccomponent.util.FileServicerType;
import com.ixririo.publiccomponent.util.LogUtils;
import com.ixririo.publiccomponent.util.PlayListUtil;
import com.ixririo.publiccomponent.util.StoryOperateUtils;
import com.ixririo.publiccomponent.util.StoryUtil;
import com.ixririo.publiccomponent.util.UrlHelpers;
import com.ixririo.videoplay.controller.PlayList;
import com.pelmedor.audioplayinterface.constants.PlayControlType;
import com.pelmedor.audioplayinterface.constants.PlayMode;
import com.pelmedor.audioplayinterface.constants.PlayState;
import com.pelmedor.audioplayinterface.interfaces.IAudioPlayControl;
import com.pelmedor.audioplayinterface.listener.OnPlayStateListener;
import com.pelmedor.commonlib.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PlayController implements IAudioPlayControl {

	/**
	 * Created lazily by getInstance and never reset in this class, so every caller shares one
	 * controller and its receivers.
	 */
	private static PlayController sInstance;
	/**
	 * Listeners are called in registration order. add does not check for duplicates, so a listener
	 * registered twice is called twice.
	 */
	private List<OnPlayStateListener> mListener;

	private PlayStateReceiver mPlayerReceiver;
	private PlayList mPlayList;

	/**
	 * The story last handed to playInner. mLastPlayStory holds the one before it, so the Preparing
	 * state of a new story can still report statistics for the previous one.
	 */
	private MediaDTO mCurrentStory;
	private MediaDTO mLastPlayStory;
	/** 是否开始播放 */
	private boolean isBegin;

	/**
	 * Null until create() runs. Its cursor decides what next, back, auto and error return.
	 */
	private Order<MediaDTO> mPlayOrder;
	private PlayMode mMode = PlayMode.ListCycle;
	private SharedPreferences mSp;

	private static final String SHARED_NAME = "player_settings";
	private static final String KEY_MODE = "player_mode";
	private static final String KEY_PLAYING = "playing_story";
	/**
	 * Saved position of the current story. -1 is written when a new story starts or one completes,
	 * and playAudio treats both -1 and 0 as a fresh start.
	 */
	private static final String KEY_POS = "play_pos";
	/** 音频长度 */
	private static final String KEY_DUATION = "play_duation";

	public boolean mIsPreparing = false;

	private MyRecentPlayStorysDSBService db;

	private AudioPlayCount mPlayCount;
	private AudioPlayTimer mPlayTimer;
	private boolean mIsLocalPath;
	/**
	 * Updated from the current story's media type whenever startPlay or getCurrentPlayMedia runs.
	 */
	private int mFilterMediaType = StoryUtil.MediaType.audio.value();
	private boolean isAutoPlayNext = true;

	private TimerChangeListener mChangeListener;

	private PlayTimerReceiver mPlayTimerReceiver;
	private SharedPreferences timerPreferences;
	private HeadsetPlugReceiver headsetPlugReceiver;
	private static final String ACTION_PlAYTIMER = "com.jh.bbstory.PLAYTIMER";

	/**
	 * The listener is also forwarded to the play count. The constructor passes mChangeListener
	 * while it is still null, so this setter is what connects the two.
	 */
	public void setTimerChangeListener(TimerChangeListener changeListener) {
		mChangeListener = changeListener;
		if (mPlayCount != null) {
			mPlayCount.setChangeListener(changeListener);
		}
	}

	/**
	 * Registered on the application context rather than LocalBroadcastManager, because headset
	 * plug events are system-wide broadcasts.
	 */
	private void registHeadSetPlugReceiver() {
		headsetPlugReceiver = new HeadsetPlugReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.HEADSET_PLUG");
		AppSystem.getInstance().getContext()
				.registerReceiver(headsetPlugReceiver, filter);
	}

	/**
	 * Enum.valueOf throws IllegalArgumentException if the saved mode name is not a PlayMode
	 * constant. Player events arrive through LocalBroadcastManager, while the timer and headset
	 * receivers use the global context.
	 */
	private PlayController() {
		mSp = AppSystem.getInstance().getContext()
				.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
		String modestr = mSp.getString(KEY_MODE, PlayMode.ListCycle.name());
		mMode = Enum.valueOf(PlayMode.class, modestr);
		mListener = new ArrayList<OnPlayStateListener>();
		mPlayList = new PlayList();
		mPlayerReceiver = new PlayStateReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.jh.bbstory.player.action.PLAY_COMPLETED");
		filter.addAction("com.jh.bbstory.player.action.PLAY_ERROR");
		filter.addAction("com.jh.bbstory.player.action.PLAY_STATECHANGED");
		filter.addAction("com.jh.bbstory.player.action.PLAYING");
		LocalBroadcastManager.getInstance(AppSystem.getInstance().getContext())
		.registerReceiver(mPlayerReceiver, filter);
		// Notification title, status text and icon are set on the service before any intent starts
		// it.
		MediaPlayerService.setContextTextId(R.string.app_name);
		MediaPlayerService.setStatusTextId(R.string.media_player_playing_status);
		MediaPlayerService.seticonDrawableId(R.drawable.icon);
		mPlayTimer = new AudioPlayTimer(AppSystem.getInstance().getContext());
		mPlayCount = new AudioPlayCount();
		mPlayCount.setChangeListener(mChangeListener);
		mPlayTimerReceiver = new PlayTimerReceiver();
		IntentFilter timerfilter = new IntentFilter();
		timerfilter.addAction(ACTION_PlAYTIMER);
		timerfilter.addCategory(Intent.CATEGORY_DEFAULT);
		AppSystem.getInstance().getContext()
				.registerReceiver(mPlayTimerReceiver, timerfilter);
		registHeadSetPlugReceiver();
	}

	public static PlayController getInstance() {
		if (sInstance == null) {
			sInstance = new PlayController();
		}
		return sInstance;
	}

	public void startPlay() {
		startPlay(false);
	}

	/**
	 * Plays the current story, or the first list item if there is none. If the count limit has
	 * been reached, it pauses and clears the limit instead of playing. Otherwise it moves the
	 * order cursor onto the story, so next and previous move relative to it.
	 */
	public void startPlay(boolean isFromNotification) {
		MediaDTO story = getCurrentPlayMedia();
		if (story == null && mPlayList != null && mPlayList.size() > 0) {
			story = mPlayList.getStory(0);
		}
		if (story != null) {
			preparingToast();
			mPlayCount.count();
			if (mPlayCount.enabled() && mPlayCount.isStop()) {
				pausePlay(isFromNotification);
				mPlayCount.cancel();
			} else {
				setFilterMediaType(story.getMediaType());
				mPlayOrder.set(mPlayList.findStory(story.getId()));
				playInner(story, isFromNotification);
			}
		}
	}

	public void pausePlay() {
		pausePlay(false);
	}

	/**
	 * PAUSE is sent only while Playing. In any other state the call does nothing except possibly
	 * show the preparing toast.
	 */
	public void pausePlay(boolean isFromNotification) {
		preparingToast();
		if (getPlayState() == PlayState.Playing) {
			Intent serviceIntent = new Intent(AppSystem.getInstance()
					.getContext(), MediaPlayerService.class);
			serviceIntent.setAction("com.jh.bbstory.player.action.PAUSE");
			serviceIntent.putExtra("isFromNotify", isFromNotification);
			AppSystem.getInstance().getContext().startService(serviceIntent);
		}
	}

	/**
	 * A Paused player gets a PLAY intent with no uri, so the service resumes. A Stopped player
	 * goes through playInner with the same story id, which resolves the path again and starts from
	 * the saved position. In Playing or Preparing the call does nothing.
	 */
	public void resumePlay(boolean isFromNotification) {
		if (getPlayState() == PlayState.Paused) {
			Intent serviceIntent = new Intent(AppSystem.getInstance()
					.getContext(), MediaPlayerService.class);
			serviceIntent.setAction("com.jh.bbstory.player.action.PLAY");
			serviceIntent.putExtra("isFromNotify", isFromNotification);
			AppSystem.getInstance().getContext().startService(serviceIntent);
		} else if (getPlayState() == PlayState.Stopped) {
			playInner(mCurrentStory, isFromNotification);
		}
	}

	public void stopPlay() {
		preparingToast();
		if (getPlayState() != PlayState.Stopped) {
			Intent serviceIntent = new Intent(AppSystem.getInstance()
					.getContext(), MediaPlayerService.class);
			serviceIntent.setAction("com.jh.bbstory.player.action.STOP");
			AppSystem.getInstance().getContext().startService(serviceIntent);
		}
	}

	@Override
	public boolean hasNextMedia() {
		return getNextMedia() != null;
	}

	@Override
	public boolean hasPreviousMedia() {
		return getPreviousMedia() != null;
	}

	/**
	 * hasNextMedia and hasPreviousMedia call the same next and back methods that skipping uses, so
	 * whether asking also moves the cursor depends on the Order implementation.
	 */
	@Override
	public MediaDTO getNextMedia() {
		return mPlayOrder.next();
	}

	@Override
	public MediaDTO getPreviousMedia() {
		return mPlayOrder.back();
	}

	@Override
	public MediaDTO nextMedia() {
		return nextMedia(false);
	}

	/**
	 * If the count limit has been reached, it pauses and returns the current story without moving.
	 * An empty list returns null. Otherwise getBorderStory falls back to the current story when
	 * the order has no next one, and playInner then either leaves it playing or replays it.
	 */
	public MediaDTO nextMedia(boolean isFromNotify) {
		preparingToast();
		mPlayCount.count();
		MediaDTO story = null;
		if (mPlayCount.enabled() && mPlayCount.isStop()) {
			pausePlay(isFromNotify);
			mPlayCount.cancel();
			story = mCurrentStory;
		} else {
			if (mPlayList.size() == 0) {
				story = null;
			} else {
				story = getBorderStory(true);
				playInner(story, isFromNotify);
			}
		}
		return story;
	}

	@Override
	public MediaDTO previousMedia() {
		// Mirrors nextMedia but moves backward, and always passes isFromNotify false.
		preparingToast();
		mPlayCount.count();
		MediaDTO story = null;
		if (mPlayCount.enabled() && mPlayCount.isStop()) {
			pausePlay(false);
			mPlayCount.cancel();
			story = mCurrentStory;
		} else {
			if (mPlayList.size() == 0) {
				story = null;
			} else {
				story = getBorderStory(false);
				playInner(story, false);
			}
		}
		return story;
	}

	@Override
	public int getCurrentPlayProgress() {
		// The value is the saved position, updated by each PLAYING broadcast. It can be -1 right
		// after a story changes or completes, until the first PLAYING broadcast arrives.
		return getCurrentPlayMedia() == null ? 0 : getStoryPos();
	}

	@Override
	public void setPlayProgress(int pos) {
		Intent serviceIntent = new Intent(AppSystem.getInstance().getContext(),
				MediaPlayerService.class);
		serviceIntent.setAction("com.jh.bbstory.player.action.SEEK");
		serviceIntent.putExtra("position", pos);
		AppSystem.getInstance().getContext().startService(serviceIntent);
		// Saved at once so getCurrentPlayProgress shows the target before the service reports a
		// new position.
		saveStoryPos(pos);
	}

	@Override
	public PlayState getPlayState() {
		return MediaPlayerService.getPlayState();
	}

	@Override
	public void registPlayStateListener(OnPlayStateListener listener) {
		if (listener != null) {
			mListener.add(listener);
		}
	}

	@Override
	public void unRegistPlayStateListener(OnPlayStateListener listener) {
		if (listener != null) {
			mListener.remove(listener);
		}
	}

	@Override
	public void setPlayMedias(List<MediaDTO> dtos) {
		// Replaces the list contents; null or empty input leaves the list empty. The order is then
		// rebuilt and pointed at the saved story id, and findStory gives null if that id is not in
		// the new list.
		mPlayList.clear();
		if (dtos != null && dtos.size() > 0) {
			for (MediaDTO s : dtos) {
				mPlayList.addStory(s);
			}
		}
		int playpos = getPlayStory();
		if (playpos == -1) {
		}
		mPlayOrder = create();
		mPlayOrder.set(mPlayList.findStory(mSp.getString(KEY_PLAYING, "")));
	}

	@Override
	public List<MediaDTO> getPlayMedias() {
		return mPlayList.getList();
	}

	@Override
	public void clearPlayMedias() {
		stopPlay();
		// Clearing the current story makes getCurrentPlayMedia fall back to the order's current
		// item.
		mCurrentStory = null;
		if (mPlayOrder != null) {
			mPlayOrder.clearPlayList();
		}
	}

	@Override
	public void addMediaToPlayList(MediaDTO dto) {
		if (dto != null) {
			// Ignores null and ids already in the list, so this path never adds a duplicate. The
			// order is not rebuilt here.
			if (mPlayList.findStory(dto.getId()) == null) {
				mPlayList.addStory(dto);
			}
		}
	}

	@Override
	public void removeMediaFromPlayList(String mediaId) {
		// When the playing story is removed, a longer list skips to the next story first, although
		// the count limit can turn that skip into a pause. A single-item list stops and forgets
		// the current story. Playing state assumes getCurrentPlayMedia is non-null.
		if (getPlayState() == PlayState.Playing
				&& getCurrentPlayMedia().getId().equals(mediaId)) {
			if (mPlayList.size() > 1) {
				nextMedia(false);
			} else {
				stopPlay();
				mCurrentStory = null;
			}
		}
		mPlayList.remove(mediaId);
		// The order is rebuilt for the current play mode from the saved story position.
		mPlayOrder = create();
	}

	/** 设置当前播放Story，并且播放该Story */
	@Override
	public void setCurrentPlayMedia(MediaDTO dto) {
		preparingToast();
		mPlayCount.count();
		if (mPlayCount.enabled() && mPlayCount.isStop()) {
			pausePlay();
			mPlayCount.cancel();
		} else {
			// The cursor moves only when dto is in the list. A story outside it still plays, but
			// next and previous continue from the old cursor. dto must be non-null.
			if (mPlayList != null
					&& mPlayList.findStory(dto.getId()) != null) {
				mPlayOrder.set(mPlayList.findStory(dto.getId()));
			}
			playInner(dto, false);
		}
	}

	/** 当前播放Story不为空返回当前播放Story，如果为空，则返回播放顺序中的当前Story **/
	@Override
	public MediaDTO getCurrentPlayMedia() {
		if (mPlayOrder == null) {
			return null;
		}
		if (mCurrentStory == null) {
			// After a restart, this adopts the order's current item, which create() placed at the
			// saved story.
			mCurrentStory = mPlayOrder.current();
		}
		if (mCurrentStory != null) {
			setFilterMediaType(mCurrentStory.getMediaType());
		}
		return mCurrentStory;
	}

	@Override
	public void setPlayMode(PlayMode mode) {
		// The new order starts from the saved story's position. The mode is committed
		// synchronously.
		mMode = mode;
		mPlayOrder = create();
		SharedPreferences.Editor e = mSp.edit();
		e.putString(KEY_MODE, mMode.name()).commit();
	}

	@Override
	public PlayMode getPlayMode() {
		return mMode;
	}

	@Override
	public void setPlayCount(int count) {
		mPlayCount.set(count);
	}

	@Override
	public void cancelPlayCount() {
		mPlayCount.cancel();
	}

	@Override
	public void setPlayTimer(int minute) {
		mPlayTimer.start(minute);
	}

	@Override
	public void cancelPlayTimer() {
		mPlayTimer.stop();
		setTimerSp(false);
	}

	@Override
	public PlayControlType getPlayControlType() {
		// When both are enabled, PLAY_COUNT wins because it is checked last.
		PlayControlType type = PlayControlType.PLAY_NULL;
		if (mPlayTimer.enabled()) {
			type = PlayControlType.PLAY_TIMER;
		}
		if (mPlayCount.enabled()) {
			type = PlayControlType.PLAY_COUNT;
		}
		return type;
	}

	@Override
	public int getPlayControlValue(PlayControlType type) {
		int value = 0;
		switch (type) {
		case PLAY_COUNT:
			value = mPlayCount.getLeftCount();
			break;
		case PLAY_TIMER:
			value = mPlayTimer.getMinutesLeft();
			break;
		default:
			break;
		}
		return value;
	}

	/**
	 * Returns the neighbour in the requested direction, or the current story when the order
	 * returns null, for example at the end of an order that does not wrap.
	 */
	private MediaDTO getBorderStory(boolean isNext) {
		MediaDTO story = mPlayOrder.current();
		MediaDTO orderStory = null;
		if (isNext) {
			orderStory = mPlayOrder.next();
		} else {
			orderStory = mPlayOrder.back();
		}
		if (orderStory != null) {
			story = orderStory;
		}
		return story;
	}

	private String getPathStory(MediaDTO story) {
		FileDBService dbService = new FileDBService(AppSystem.getInstance()
				.getContext());
		String filePath = null;
		if (TextUtils.isEmpty(story.getMediaUrl())) {
			if (!TextUtils.isEmpty(story.getMediaFileName())) {
				filePath = story.getMediaFileName();
				mIsLocalPath = true;
			}
		} else {
			filePath = dbService.getLocalUrl(ILoginService.getIntance().getLastUserId(), story.getMediaUrl());
		}
		if (filePath != null && new File(filePath).exists()) {
			filePath = Uri.fromFile(new File(filePath)).toString();
		} else {
			filePath = story.getMediaUrl();
		}
		if (filePath != null && filePath.startsWith("file://")) {
			mIsLocalPath = true;
		} else {
			mIsLocalPath = false;
			filePath = UrlHelpers.getOriginalFileUrl(
					story.getMediaUrl(),
					story.getMediaType() != StoryUtil.MediaType.video.value() ? FileServicerType.audio
							: FileServicerType.videoStream);
		}
		LogUtils.getInst().logD("getPathStory","file path === " + filePath);
		return filePath;
	}

	/**
	 * A new story id resolves its path; if the path is empty, a toast is shown and the current
	 * story stays as it was. Otherwise the saved position and duration are reset, the previous
	 * story is kept in mLastPlayStory, the id is saved and listeners are told. The same id while
	 * Playing only refreshes the reference. In any other state it resolves the path again and
	 * restarts from the saved position.
	 */
	private void playInner(MediaDTO story, boolean isFromNotify) {
		if (story == null) {
			return;
		}
		String stCurStoryId = mCurrentStory == null ? "" : mCurrentStory
				.getId();
		String filePath = "";
		if (!stCurStoryId.equals(story.getId())) {
			mIsLocalPath = true;
			filePath = getPathStory(story);
			if (TextUtils.isEmpty(filePath)) {
				Toast.makeText(
						AppSystem.getInstance().getContext(),
						R.string.play_url_empty,
						Toast.LENGTH_SHORT).show();
				return;
			}
			saveStoryPos(-1);
			saveStoryDuartion(0);
			mLastPlayStory = mCurrentStory;
			mCurrentStory = story;
			savePlayStory(mCurrentStory.getId());
			for (OnPlayStateListener l : mListener) {
				l.onPlayStoryChanged(story);
			}
		} else {
			if (getPlayState() == PlayState.Playing) {
				mCurrentStory = story;
				return;
			}
			mCurrentStory = story;
			filePath = getPathStory(story);
		}
		if (!TextUtils.isEmpty(filePath)) {
			// Video stories are not sent to the audio service, but they can still be recorded as
			// recently played below.
			if (story.getMediaType() != StoryUtil.MediaType.video.value()) {
				playAudio(story.getName(), isFromNotify, filePath);
			}
			// Recent-play recording is skipped when playListType is null or is the recent or
			// publish list.
			if (playListType != null
					&& !playListType.equals(PlayListUtil.PlayListType.recentPlaylist)
					&& !playListType.equals(PlayListUtil.PlayListType.publishPlaylist)) {
				if (db == null) {
					db = new MyRecentPlayStorysDSBService(AppSystem
							.getInstance().getContext());
				}
				db.insertMyRecentPlayStory(
						ILoginService.getIntance().getLastUserId(), story.getId());
			}
		}
	}

	private void playAudio(String storyName, boolean isFromNotify,
			String filePath) {
		// Read before the PLAY intent goes out, so the SEEK that follows uses the position saved
		// before this start. For example, 42000 gives PLAY then SEEK 42000, with no progress
		// reset.
		int seekpos = getStoryPos();
		Intent serviceIntent = new Intent(AppSystem.getInstance().getContext(),
				MediaPlayerService.class);
		serviceIntent.setAction("com.jh.bbstory.player.action.PLAY");
		serviceIntent.putExtra("uri", filePath);
		serviceIntent.putExtra("title", storyName);
		serviceIntent.putExtra("isFromNotify", isFromNotify);
		AppSystem.getInstance().getContext().startService(serviceIntent);
		setPlayProgress(seekpos); // 启动播放后才执行跳转
		// -1 or 0 means playback starts from the beginning, so listeners get their progress
		// display cleared to zeros.
		boolean isFirst = (seekpos == 0 || seekpos == -1);
		if (isFirst) {
			for (OnPlayStateListener l : mListener) {
				l.onProgressChanged(0, 0, 0);
			}
		}
	}

	/**
	 * count() runs whether or not auto-play is on. Repeat mode replays mCurrentStory; since
	 * completion saved -1, it restarts from the beginning. Other modes ask the order's auto(), and
	 * null stops playback.
	 */
	private void autoPlayNext(boolean isAutoPlayNext) {
		mPlayCount.count();
		if (isAutoPlayNext) {
			if (mPlayCount.enabled() && mPlayCount.isStop()) {
				mPlayCount.cancel();
				return;
			}
			MediaDTO story = null;
			if (mMode == PlayMode.Repeat) {
				story = mCurrentStory;
			} else {
				story = mPlayOrder.auto();
			}
			if (story == null) {
				stopPlay();
			} else {
				playInner(story, false);
			}
		}
	}

	public void setAutoPlayNext(boolean isAutoPlayNext) {
		this.isAutoPlayNext = isAutoPlayNext;
	}

	private void preparingToast() {
		if (getPlayState() == PlayState.Preparing) {
			Toast.makeText(AppSystem.getInstance().getContext().getApplicationContext(), R.string.play_preparing,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Steps through PlayMode.values() in declaration order and wraps from the last constant to the
	 * first; with three constants, the third goes back to the first. The result is saved through
	 * setPlayMode.
	 */
	public PlayMode changeMode() {
		PlayMode[] array = PlayMode.values();
		PlayMode curmode = mMode;
		for (int i = 0; i < array.length; i++) {
			if (curmode != array[i]) {
				continue;
			}
			if (i < (array.length - 1)) {
				curmode = array[i + 1];
			} else {
				curmode = array[0];
			}
			break;
		}
		setPlayMode(curmode);
		return curmode;
	}

	@SuppressWarnings("unchecked")
	public Order<MediaDTO> create() {
		int play = getPlayStory();
		if (play == -1) {
			play = -1;
		}
		List<MediaDTO> l = mPlayList.getList();
		Order<MediaDTO> o = null;
		switch (mMode) {
		case Repeat:
			o = new RepeatOrder<MediaDTO>(l, play);
			break;
		case ListCycle:
			o = new LoopOrder<MediaDTO>(l, play);
			break;
		case Random:
			o = new RandomOrder<MediaDTO>(l, play);
			break;
		default:
			break;
		}
		return o;
	}

	/**
	 * Each preference helper uses commit(), which writes synchronously before returning.
	 */
	private void savePlayStory(String story) {
		mSp.edit().putString(KEY_PLAYING, story).commit();
	}

	private int getPlayStory() {
		String story = mSp.getString(KEY_PLAYING, "");
		return mPlayList.findStoryPos(story);
	}

	private void saveStoryPos(int pos) {
		mSp.edit().putInt(KEY_POS, pos).commit();
	}

	private void saveStoryDuartion(int duartion) {
		mSp.edit().putInt(KEY_DUATION, duartion).commit();
	}

	private int getStoryPos() {
		return mSp.getInt(KEY_POS, 0);
	}

	private int getStoryDuration() {
		return mSp.getInt(KEY_DUATION, 0);
	}

	/**
	 * position and duration hold the values from the latest PLAYING broadcast. They are shared by
	 * the statistics calls in the other branches.
	 */
	class PlayStateReceiver extends BroadcastReceiver {

		private long duration;
		private long position;

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.jh.bbstory.player.action.PLAY_COMPLETED")) {
				// Resetting here makes a replay of the same story, as in Repeat mode, start from
				// the beginning.
				saveStoryPos(-1);
				saveStoryDuartion(0);
				for (OnPlayStateListener l : mListener) {
					l.onPlayCompleted(mPlayList.getCurrentStory());
				}
				MediaDTO finished = mCurrentStory;
				autoPlayNext(isAutoPlayNext);

				// Statistics use the story kept before autoPlayNext, which may already have replaced
				// mCurrentStory; position still holds the last PLAYING value.
				if (finished != null) {
					StoryOperateUtils.statisticStoryPlay(
							finished.getId(), 2, System.currentTimeMillis(),
							(int) position, (int) position);
					isBegin = false;
					LogUtils.getInst().logI("zhu", finished.getName() + " end 1 : ");
				}
			} else if (action.equals("com.jh.bbstory.player.action.PLAY_ERROR")) {
				// The first error on a local path retries from the remote URL. Clearing the flag
				// first means a second error takes the other branch.
				if (mIsLocalPath) {
					mIsLocalPath = false;
					if (mCurrentStory != null) {
						playAudio(mCurrentStory.getName(), false, UrlHelpers.getOriginalFileUrl(
								mCurrentStory.getMediaUrl(),
								mCurrentStory.getMediaType() != StoryUtil.MediaType.video.value() ? FileServicerType.audio
										: FileServicerType.videoStream));
					}
					Toast.makeText(context, R.string.media_player_error_retry,
							Toast.LENGTH_SHORT).show();
				} else {
					for (OnPlayStateListener l : mListener) {
						l.onPlayError(mPlayList.getCurrentStory());
					}
					// The order picks a replacement after an error. If it returns none, playback
					// stops.
					MediaDTO orderStory = mPlayOrder.error();
					if (orderStory == null) {
						stopPlay();
					} else {
						playInner(orderStory, false);
					}
					Toast.makeText(context, R.string.media_player_error,
							Toast.LENGTH_SHORT).show();
					if (mCurrentStory != null) {

						StoryOperateUtils.statisticStoryPlay(
								mCurrentStory.getId(), 2,
								System.currentTimeMillis(), (int) position, (int) position);
						isBegin = false;
						LogUtils.getInst().logI("zhu", "end 2 : " + mCurrentStory.getName());
					}
				}
			} else if (action.equals("com.jh.bbstory.player.action.PLAY_STATECHANGED")) {
				// isBegin marks a session that reached Playing. Paused, Stopped or Preparing ends
				// that session with one statistic, and nothing is sent if no session began.
				// Preparing is reported for mLastPlayStory, because playInner has already switched
				// mCurrentStory to the new story.
				PlayState state = (PlayState) intent.getSerializableExtra("state");
				position = 0;
				duration = 0;
				if (mCurrentStory != null) {
					if (state == PlayState.Playing) {
						isBegin = true;
						LogUtils.getInst().logI("zhu", "begin : " + mCurrentStory.getName());
					} else if (state == PlayState.Paused || state == PlayState.Stopped || state == PlayState.Preparing) {
						if (!isBegin) {
							return;
						}
						if (state == PlayState.Preparing) {
							if (mLastPlayStory != null) {
								StoryOperateUtils.statisticStoryPlay(
										mLastPlayStory.getId(), 2,
										System.currentTimeMillis(), (int) position,
										(int) position);
							}
						} else {
							StoryOperateUtils.statisticStoryPlay(
									mCurrentStory.getId(), 2,
									System.currentTimeMillis(), (int) position,
									(int) position);
							LogUtils.getInst().logI("zhu", "end 4 : " + mCurrentStory.getName());
						}
						isBegin = false;
					}
				}
				for (OnPlayStateListener l : mListener) {
					l.onPlayStateChanged(state);
				}
			} else if (action.equals("com.jh.bbstory.player.action.PLAYING")) {
				// Duration, position and buffered percent are saved on every tick so a restart can
				// resume from the same place.
				duration = intent.getLongExtra("duration", 0);
				System.out.println("duration= " + duration);
				position = intent.getLongExtra("position", 0);
				int percent = intent.getIntExtra("buffered", 0);
				saveStoryPos((int) position);
				saveStoryDuartion((int) duration);
				for (OnPlayStateListener l : mListener) {
					l.onProgressChanged(duration, position, percent);
				}
			}
		}

	}

	public List<MediaDTO> getCurrentPlayList() {
		return mPlayList.getList();
	}

	/**
	 * When the sleep timer fires, it pauses playback, stops the timer and calls timeOut on the
	 * registered listener.
	 */
	public class PlayTimerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			pausePlay(false);
			mPlayTimer.stop();
			if (mChangeListener != null) {
				mChangeListener.timeOut();
			}
		}
	}

	/**
	 * State 0 only tells listeners the player is Paused; no intent is sent to the service from
	 * here.
	 */
	public class HeadsetPlugReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.hasExtra("state")) {
				if (intent.getIntExtra("state", 0) == 0) {
					// headset not plugged
					for (OnPlayStateListener l : mListener) {
						l.onPlayStateChanged(PlayState.Paused);
					}
				} else if (intent.getIntExtra("state", 0) == 1) {
					// headset plugged
				}
			}
		}
	}

	public interface TimerChangeListener {
		void timeOut();
	}

	private PlayListUtil.PlayListType playListType;

	/**
	 * Writes HAS_TIMER to the default shared preferences, which are separate from player_settings.
	 */
	private void setTimerSp(boolean isSet) {
		if (timerPreferences == null) {
			timerPreferences = PreferenceManager
					.getDefaultSharedPreferences(AppSystem.getInstance()
							.getContext());
		}
		SharedPreferences.Editor editor = timerPreferences.edit();
		editor.putBoolean(HAS_TIMER, isSet);
		editor.commit();
	}

	public int getFilterMediaType() {
		return mFilterMediaType;
	}

	public void setFilterMediaType(int mFilterMediaType) {
		this.mFilterMediaType = mFilterMediaType;
	}

	public static final String HAS_TIMER = "has_timer";

	/**
	 * Returns the saved duration. It is 0 after a story changes or completes, until the next
	 * PLAYING broadcast.
	 */
	@Override
	public int getCurStoryDuration() {
		return getStoryDuration();
	}
}
