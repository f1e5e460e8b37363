/*
 * Hosts video playback: a player fragment fills the video container and, unless the play mode is
 * DOWNLOAD, an interaction fragment fills the interaction container. Both are captured in
 * onAttachFragment so that later calls can reach them. The play mode and the requested orientation
 * come from the launching intent, and any audio playback is stopped on create and on every resume.
 * On configuration changes the interaction fragment's view moves between the portrait and
 * landscape containers and the window toggles fullscreen. Key and back events go to the player
 * fragment first, and several public methods forward to one of the two fragments.
 */
package com.ixririo.videoplay.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.jh.component.getImpl.ImplerControl;
import com.ixririo.publiccomponent.activity.MVPBaseFragmentActivity;
import com.ixririo.publiccomponent.entity.MediaDTO;
import com.ixririo.publiccomponent.video.Logger;
import com.ixririo.publiccomponent.video.Utils;
import com.ixririo.videoplay.fragment.VideoInteractionFragment;
import com.ixririo.videoplay.fragment.VideoPlayerFragment;
import com.ixririo.videoplay.widget.VideoView;
import com.pelmedor.audioplayinterface.constants.MVPAudioPlayConstants;
import com.pelmedor.audioplayinterface.interfaces.IAudioPlayControl;
import com.pelmedor.commonlib.R;
import com.pelmedor.videoplayinterface.constants.VideoPlayMode;

public class VideoActivity extends MVPBaseFragmentActivity {

	public static final String PLAY_MODE_EXTRA = "PlayModeExtra";

	public static final String VIDEO_DTO = "videoDTO";
	public static final String IS_SERIES_VIDEO = "isSeriesVideo";//是否系列视频，true是，false,否
	/**
	 * Shared by both interaction containers when the fragment's view is re-parented, so the moved
	 * view fills whichever container it lands in.
	 */
	private final ViewGroup.LayoutParams mParams = new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT);

	private VideoPlayerFragment mPlayerFragment;
	private VideoInteractionFragment mInteractionFragment;
	private FrameLayout mInteraction, mInteractionLand;

	/**
	 * Cached from Utils.isLand on each configuration change and resume; isLandscape returns this
	 * cached value without querying again.
	 */
	private boolean isLand = false;
	/**
	 * Stays COMBINE unless the launching intent carries PLAY_MODE_EXTRA; DOWNLOAD forces landscape
	 * and skips the interaction fragment.
	 */
	private VideoPlayMode mPlayMode = VideoPlayMode.COMBINE;
	/**
	 * Read from the intent extra keyed "comFrom", which startActivity does not set, so it is 0 for
	 * launches made through that method.
	 */
	private int comeFrom = 0;
	private IAudioPlayControl audioPlayControl;

	/**
	 * Fragments are captured here rather than where they are created, so the references are also
	 * set when the system re-adds fragments after recreation, when onCreate adds none.
	 */
	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		if (null != fragment) {
			if (fragment instanceof VideoPlayerFragment) {
				mPlayerFragment = (VideoPlayerFragment) fragment;
				// The player asks through this callback whether its controller should stay shown;
				// with no interaction fragment, as in DOWNLOAD mode, the answer is false.
				mPlayerFragment.setOnControllerTouchShow(new VideoView.OnControllerTouchShow() {
					@Override
					public boolean onControllerShow() {
						return mInteractionFragment == null ? false : mInteractionFragment.checkControllerInsistent();
					}
				});
			} else if (fragment instanceof VideoInteractionFragment) {
				mInteractionFragment = (VideoInteractionFragment) fragment;
				mInteractionFragment.setDialog(this);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);
		audioPlayControl = (IAudioPlayControl) ImplerControl.getInstance().getImpl(MVPAudioPlayConstants.MVPAudioPlay, "IAudioPlayControl", null);
		// Any audio playback is stopped before the video screen is set up.
		audioPlayControl.stopPlay();
		// Runs before the fragments are added, so mPlayMode is already known when deciding whether
		// to add the interaction fragment.
		setModeAndOrientation();

		comeFrom = getIntent().getIntExtra("comFrom", 0);
		mInteraction = (FrameLayout) findViewById(R.id.fl_container_interaction);
		mInteractionLand = (FrameLayout) findViewById(R.id.fl_container_interaction_land);

		// Only on first creation: after recreation the fragment manager restores both fragments
		// itself, and adding them again would duplicate them.
		if (savedInstanceState == null) {
			final FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			transaction.add(R.id.fl_container_video, new VideoPlayerFragment());
			// In DOWNLOAD mode mInteractionFragment stays null, so the null-guarded interaction
			// calls below do nothing.
			if (VideoPlayMode.DOWNLOAD != mPlayMode)
				transaction.add(R.id.fl_container_interaction, new VideoInteractionFragment());
			transaction.commit();
		}
	}

	/**取消音频播放通知
	 * void
	 */
    private void cancelNotification() {
    	audioPlayControl.stopPlay();
    	
    }
	/**
	 * 设置横竖屏
	 */
	public void setModeAndOrientation() {
		Intent intent = getIntent();
		if (intent.hasExtra(PLAY_MODE_EXTRA)) {
			mPlayMode = (VideoPlayMode) intent.getSerializableExtra(PLAY_MODE_EXTRA);
		}
		// DOWNLOAD always forces landscape and ignores any orientation extra; other modes apply
		// the standard screen-orientation extra when it is present. Both branches skip the call
		// when that orientation is already requested.
		if (mPlayMode == VideoPlayMode.DOWNLOAD) {
			if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		} else if (intent.hasExtra("android.intent.extra.screenOrientation")) {
			int orientation = intent.getIntExtra("android.intent.extra.screenOrientation", 0);
			if (orientation != getRequestedOrientation()) {
				setRequestedOrientation(orientation);
			}
		}

	}

	public VideoPlayMode getPlayMode() {
		return mPlayMode;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Called by the platform only for configuration changes this activity handles itself, so
		// the existing views are kept and rearranged here instead of being recreated.
		isLand = Utils.isLand(this);
		updateScreenViews();
	}

	/**
	 * Moves the interaction fragment's single view into the container that matches the
	 * orientation. The child-count checks make repeated calls harmless, since a container that
	 * already holds the view is left alone. The other container is emptied first because a view
	 * can have only one parent, and updateStyle lets the fragment restyle for its new place.
	 */
	private void updateScreenViews() {
		setFullscreen(isLand);
		if (mInteractionFragment != null) {
			View contentView = mInteractionFragment.getView();
			if (isLand && mInteractionLand.getChildCount() == 0) {
				mInteraction.removeAllViews();
				mInteractionLand.addView(contentView, mParams);
				contentView.setVisibility(View.VISIBLE);
				mInteractionFragment.updateStyle();
			} else if (!isLand && mInteraction.getChildCount() == 0) {
				mInteractionLand.removeAllViews();
				mInteraction.addView(contentView, mParams);
				contentView.setVisibility(View.VISIBLE);
				mInteractionFragment.updateStyle();
			}
		}
		mInteractionLand.setVisibility(isLand ? View.VISIBLE : View.GONE);
		mInteraction.setVisibility(!isLand ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isLand = Utils.isLand(this);
		// Covers starting or returning in landscape when no configuration change arrived: the
		// portrait container is still visible, so the views are rearranged once; after that it is
		// GONE and the check skips.
		if (isLand && mInteraction != null && mInteraction.getVisibility() != View.GONE) {
			updateScreenViews();
		}
		cancelNotification();
	}

	/**
	 * Sets or clears only the fullscreen bit and keeps the window's other flags; for example flags
	 * 0x1 with on true become 0x401, as FLAG_FULLSCREEN is 0x400.
	 */
	private void setFullscreen(boolean on) {
		Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        if (on) {
            winParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            winParams.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        win.setAttributes(winParams);
	}

	public boolean isLandscape() {
		return isLand;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Logger.d("Tag", "onKeyDown:" + keyCode);
		// The player fragment sees the key first; the default handling runs only when it returns
		// false or no player fragment is attached.
		return (notNull() && mPlayerFragment.onKeyDown(keyCode, event))
				|| super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return (notNull() && mPlayerFragment.onKeyUp(keyCode, event))
				|| super.onKeyUp(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		Logger.td("back: " + getClass().getName());
		// If the player fragment consumes back, the activity stays open; otherwise it finishes.
		if (notNull() && mPlayerFragment.onBackPressed()) {
		} else {
			if (comeFrom == 1) {
			}
			finish();
			super.onBackPressed();
		}
	}

	private boolean notNull() {
		return mPlayerFragment != null;
	}

	public void updateInteractionContent(boolean isShown) {
		Logger.td("VideoActivity:" + isShown);
		if (mInteractionFragment != null) {
			mInteractionFragment.updateContent(isShown);
		}
	}
	
	/**
	 * 隐藏底部播放器控制
	 */
	public void hideMediaController(){
		Logger.d("Tang", "VideoActivity.hideMediaController");
		// Does nothing until both the player fragment and its video player exist.
		if (mPlayerFragment != null){
			JHVideoPlayer videoPlayer = mPlayerFragment.getVideoPlayer();
			if (videoPlayer != null){
				videoPlayer.showController(false);
			}
		}
	}

	
	/**启动视频界面
	 * @param mContext 
	 * @param story 视频信息
	 * @param mode 播放模式
	 */
	public static void startActivity(Context mContext, MediaDTO story, VideoPlayMode mode){
		startActivity( mContext,  story, mode,false);
	}
	
	/**
	 * 启动视频界面
	 * @param mContext 
	 * @param story 视频信息
	 * @param mode 播放模式
	 * @param isSeriesVideo 是否系列视频
	 */
	public static void startActivity(Context mContext, MediaDTO story, VideoPlayMode mode, boolean isSeriesVideo) {
		// No orientation extra is added, so outside DOWNLOAD mode the activity keeps its current
		// requested orientation.
		Intent intent = new Intent(mContext, VideoActivity.class);
		intent.putExtra(VideoActivity.PLAY_MODE_EXTRA, mode);
		intent.putExtra(VideoActivity.VIDEO_DTO, story);
		intent.putExtra(VideoActivity.IS_SERIES_VIDEO, isSeriesVideo);
		mContext.startActivity(intent);
	}

	public void updateInteractionView() {
		// The interaction fragment is attached before the player's view is made, but gets its own
		// views only after it: until then its onResume does these updates.
		if (mInteractionFragment != null && mInteractionFragment.getView() != null) {
			mInteractionFragment.updateNumView();
			mInteractionFragment.updateReviewRegion();
			mInteractionFragment.updateContentView();
		}
	}

	public MediaDTO getStory() {
		return mPlayerFragment != null ? mPlayerFragment.getStory() : null;
	}

	public void notifyDataChanged() {
		// Skipped until both fragments are attached; the interaction fragment receives the
		// player's current story id list.
		if (mInteractionFragment != null && mPlayerFragment != null) {
			mInteractionFragment.updateSeries(mPlayerFragment.getStoryIdList());
		}
	}

	/**
	 * 系列视频子集改变时，改变播放的视频
	 * 
	 * @param storyId
	 *            系列视频子集id
	 */
	public void playSeries(String storyId) {
		// This and the following forwarders have no null check, so they require the player
		// fragment to be attached.
		mPlayerFragment.playSeries(storyId);
	}

	public void dismissControllerDelayed() {
		mPlayerFragment.dismissControllerDelayed();
	}

	public boolean isAdPlaying() {
		return mPlayerFragment.isAdPlaying();
	}

	public int getDefinition() {
		return mPlayerFragment.getDefinition();
	}

}
