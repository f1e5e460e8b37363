/*
 * Runs one video player screen. It builds or reuses a VideoView inside the fragment's layout,
 * plays pre-roll and post-roll advert clips around the main video, shows a pause image advert, and
 * moves between previous, next and series episodes. setVideoPath is the central step: it pauses,
 * prepares a view, then either starts a pre-roll advert or loads the main path. The player
 * callbacks onPrepared, onCompletion and onError then move the advert state between IDLE,
 * PRE_PLAYING, VIDEO_PLAYING and POST_PLAYING. The host forwards lifecycle and key events, while a
 * Timer thread posts received-traffic figures to a Handler for the buffering text.
 */
package com.ixririo.videoplay.activity;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.advertisement.manager.AdvertiseOperateManager;
import com.jh.common.app.application.AppSystem;
import com.jh.common.login.ILoginService;
import com.jh.net.NetworkUtils;
import com.ixririo.publiccomponent.db.StoryDBService;
import com.ixririo.publiccomponent.entity.MediaDTO;
import com.ixririo.publiccomponent.entity.StoryExpandDTO;
import com.ixririo.publiccomponent.netapi.GetStoryAPI;
import com.ixririo.publiccomponent.netbase.BBStoryHttpResponseHandler;
import com.ixririo.publiccomponent.netbase.BBStoryRestClient;
import com.ixririo.publiccomponent.netbase.BasicResponse;
import com.ixririo.publiccomponent.util.Bookmarker;
import com.ixririo.publiccomponent.util.StoryOperateUtils;
import com.ixririo.publiccomponent.video.Logger;
import com.ixririo.publiccomponent.video.Utils;
import com.ixririo.videoplay.controller.MediaController;
import com.ixririo.videoplay.controller.VideoAdvertiseController;
import com.ixririo.videoplay.controller.VideoPlayController;
import com.ixririo.videoplay.fragment.VideoPlayerFragment;
import com.ixririo.videoplay.widget.RatioLayout;
import com.ixririo.videoplay.widget.VideoView;
import com.jinhe.publicAdvertisementInterface.bean.AdvertiseResponseDTO;
import com.pelmedor.commonlib.R;
import com.pelmedor.videoplayinterface.constants.VideoPlayMode;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 视频播放控制器
 */
public class JHVideoPlayer implements IMediaPlayer.OnErrorListener, IMediaPlayer.OnCompletionListener,
		VideoView.OnVideoStartListener, IMediaPlayer.OnPreparedListener, IMediaPlayer.OnBufferingUpdateListener,
		VideoView.OnBufferOutOfTimeListener {
	
	/** 广告布局宽高比. */
	private static final float PAUSE_AD_RATIO = 16.0f / 9.0f;
	
	/** 广告播放控制器. */
	private VideoAdvertiseController	mAdvertiseController;
	
	/** 视频广告总播放时长. */
	private int							mAdTotalDuration			= 0;
	
	/**
	 * Created and registered in the constructor and unregistered in onDestroy, so onDestroy must
	 * run once for every constructed player.
	 */
	private AudioBecomingNoisyReceiver	mAudioBecomingNoisyReceiver;
	private static final String			CMDPAUSE					= "pause";
	private static final String			CMDNAME						= "command";
	/**
	 * Action of the broadcast sent from the constructor with command=pause, which asks a listening
	 * music player to pause before video starts.
	 */
	private static final String			SERVICECMD					= "com.android.music.musicservicecommand";
	
	/** 转动时的宽高比. */
	private static final float			RATIO_WIDTH					= 1280;
	private static final float			RATIO_HEIGHT				= 720;
	
	/** 视频连接地址. */
	private String						mVideoPath;
	
	/** 视频是否加载失败. */
	private boolean						isLoadFaild					= false;
	
	/** 根布局与上下文. */
	private final View					mRootView;
	/**
	 * The fragment's activity, captured at construction; every toast, string lookup, receiver
	 * registration and new VideoView uses it.
	 */
	private Context						mContext;
	
	/** 字节转KB */
	private static final int			KB							= 1024;
	
	/** 延迟显示视频控件的时间. */
	private static final long			BLACK_TIMEOUT				= 500;
	/** 缓冲进度条 */
	private View						mBufferingProgress;
	/** 视频加载状态提示 */
	private TextView					mBufferText;
	/** 缓冲提示布局 */
	private final View mBufferingIndicator;
	/** 加载失败图标 */
	private ImageView					mBufferFaild;
	/**
	 * Stores a resume position per video path; onPause writes it and resumeBookmark reads it back.
	 */
	private Bookmarker					mBookmarker;
	/** 重新加载当前视频后是否显示控制条 */
	private boolean						mNeedPause					= false;
	
	private static final String			KEY_RESUMEABLE_TIME			= "resumeable-timeout";
	/**
	 * Wall-clock deadline after which onResume pauses again instead of continuing; Long.MAX_VALUE
	 * means no deadline until onPause sets one.
	 */
	private long						mResumeableTime				= Long.MAX_VALUE;
	/**
	 * Three minutes in milliseconds, added to the current time in onPause.
	 */
	private static final long			RESUMEABLE_TIMEOUT			= 3 * 60 * 1000;	// 3mins
	
	private static final String			KEY_VIDEO_POSITION			= "video-position";
	/**
	 * Position saved by onPause or restored from the saved Bundle; onResume seeks here when
	 * mHasPaused is set.
	 */
	private int							mVideoPosition				= 0;
	
	/** 记录切换清晰度之前的播放位置. */
	private int							mTempVideoPosition			= 0;
	/**
	 * Set by onPause, or by the constructor when restoring from a Bundle; onResume only seeks and
	 * resumes when it is true.
	 */
	private boolean						mHasPaused					= false;
	
	/** 清晰度. */
	private int							mDef						= 1;
	
	/** 视频控件. */
	private VideoView					mVideoView;
	/**
	 * Current episode; replaced only through setStory, which ignores a story with the same id.
	 */
	private MediaDTO			mStory;
	/**
	 * Container whose only child is the current VideoView; setupVideoView empties it before adding
	 * a fresh view.
	 */
	private RelativeLayout				mVideoViewLayout;
	private VideoPlayerFragment			mVideoPlayerFragment;
	private MediaController				mMediaController;
	private RatioLayout					mAdContainer;
	private ImageView					mAdPic;
	private TextView					mAdDetail;
	private ViewGroup					mAdVideoContainer;
	private TextView					mAdSurplus;
	private ImageView					mAdPortraitScreen;	// 广告横竖屏切换按钮

	/**
	 * Kept so onPrepared can report the controller as hidden while an advert plays.
	 */
	private MediaController.OnShownListener	mListener;			// 控制条显示状态回调
	/**
	 * Created lazily by whichever episode-switching method needs it first.
	 */
	private StoryDBService			mStoryDBService;
	
	/** 暂停广告图片是否已展示. */
	private boolean						isAdPicShown				= false;
	
	/**
	 * The order of calls here matters. initAdvertise must run before setVideoPath because
	 * setVideoPath reads mAdvertiseController. The media controller and buffering views must exist
	 * before setupVideoView attaches them to a new VideoView.
	 */
	public JHVideoPlayer(View rootView, VideoPlayerFragment playFragment, String videoPath, Bundle args) {
		mVideoPlayerFragment = playFragment;
		mContext = playFragment.getActivity();
		mRootView = rootView;
		mVideoPath = videoPath;
		mBookmarker = new Bookmarker(playFragment.getActivity());
		// Host for the VideoView; setupVideoView adds the view here.
		mVideoViewLayout = (RelativeLayout) mRootView.findViewById(R.id.video_view);
		initAdvertise();
		mMediaController = (MediaController) mRootView.findViewById(R.id.media_controller);
		mMediaController.setAnchorView(mRootView);
		// Lets the controller ask for the episode on demand, so it sees each later setStory
		// without being told.
		mMediaController.setGetStory(new MediaController.GetStory() {
			
			@Override
			public MediaDTO getCurPlayStory() {
				return getStory();
			}
		});
		// Shows the starting definition, which is 1.
		mMediaController.updateDefinitionButton(mDef);
		mMediaController.setOnVideoChangeListener(mVideoChangeListener);
		mBufferingIndicator = mRootView.findViewById(R.id.buffering_indicator);
		mBufferingProgress = mRootView.findViewById(R.id.buffering_progress);
		mBufferFaild = (ImageView) mRootView.findViewById(R.id.buffering_faild);
		mBufferText = (TextView) mRootView.findViewById(R.id.buffering_msg);
		// Starts the once-per-second traffic sampler before any video loads, so the buffering text
		// updates from the first load.
		initFlowBytes();
		// The first call runs setupVideoView with no existing view, so it always creates a
		// VideoView. It also starts the pre-roll advert when one is needed and available.
		setVideoPath(mVideoPath);
		
		// 延迟显示视频控件
		if (mVideoView != null) {
			// The view becomes visible only after BLACK_TIMEOUT (500 ms) has elapsed.
			mVideoView.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					mVideoView.setVisibility(View.VISIBLE);
				}
			}, BLACK_TIMEOUT);
		}
		
		// Listen for broadcasted audio becoming noisy 注册拔出耳机广播
		mAudioBecomingNoisyReceiver = new AudioBecomingNoisyReceiver();
		mAudioBecomingNoisyReceiver.register();
		
		// 发送音乐暂停广播
		Intent i = new Intent(SERVICECMD);
		i.putExtra(CMDNAME, CMDPAUSE);
		playFragment.getActivity().sendBroadcast(i);
		
		// Fresh start. If no advert is needed, playback begins at any bookmark here; otherwise
		// setVideoPath has already begun the advert flow.
		if (args == null) {
			// 不需要广告时直接播放视频
			if (!mAdvertiseController.isADNeeded()) {
				resumeBookmark(mVideoPath);
			}
		} else {
			// Restore after recreation. The saved position and deadline are read back, and
			// mHasPaused is set so the later onResume seeks to mVideoPosition.
			mVideoPosition = args.getInt(KEY_VIDEO_POSITION, 0);
			mResumeableTime = args.getLong(KEY_RESUMEABLE_TIME, Long.MAX_VALUE);
			mVideoView.requestFocus();
			mVideoView.start();
			mHasPaused = true;
			Logger.td("ad:onCreate");
		}
	}
	
	/**
	 * 获取视频信息
	 * 
	 * @return
	 */
	public MediaDTO getStory() {
		return mStory;
	}
	
	/**
	 * 设置视频信息
	 * 
	 * @param story
	 */
	public void setStory(MediaDTO story) {
		// Acts only when there is no current story or the id differs, and the new story is not
		// null. Re-selecting the same episode therefore keeps mVideoPath and skips the reload,
		// title update and play statistic.
		if (mStory == null || !TextUtils.equals(mStory.getId(), story.getId())) {
			if (story != null) {
				mStory = story;
				// Only the path is recomputed here; callers such as updateStory must still call
				// setVideoPath to load it.
				mVideoPath = Utils.getMediaPath(story.getMediaUrl(), story.getMediaFileName());
				mVideoPlayerFragment.loadData();
				mVideoPlayerFragment.updateTitle(story.getName());
				mVideoPlayerFragment.updateInteractionView();
				StoryOperateUtils.statisticStoryPlay(story.getId(), 1, System.currentTimeMillis(), 0, 0);
			}
		}
	}
	
	/**
	 * 获取清晰度.
	 * 
	 * @return 清晰度.
	 */
	public int getDefinition() {
		return mDef;
	}
	
	/**
	 * 初始化广告控件.
	 */
	private void initAdvertise() {
		// The listener fields are initialised by their field initialisers before any constructor
		// body runs, so mAdLoadResultListener and mClickListener are non-null when passed here.
		mAdvertiseController = new VideoAdvertiseController(mContext, mAdLoadResultListener);
		mAdContainer = (RatioLayout) mRootView.findViewById(R.id.rl_ad_container);
		// PAUSE_AD_RATIO is 16/9, about 1.78.
		mAdContainer.setRatio(PAUSE_AD_RATIO);
		mAdPic = (ImageView) mRootView.findViewById(R.id.iv_ad);
		mAdPic.setOnClickListener(mClickListener);
		mAdPicClose = (ImageButton) mRootView.findViewById(R.id.ib_ad_close);
		mAdPicClose.setOnClickListener(mClickListener);
		mAdVideoContainer = (ViewGroup) mRootView.findViewById(R.id.rl_ad_video_container);
		mAdSurplus = (TextView) mRootView.findViewById(R.id.tv_ad_surplus);
		mAdDetail = (TextView) mRootView.findViewById(R.id.tv_ad_detail);
		mAdDetail.setOnClickListener(mClickListener);
		mAdPortraitScreen = (ImageView) mRootView.findViewById(R.id.iv_portrait_screen);
		mAdPortraitScreen.setOnClickListener(mClickListener);
	}
	
	private ImageButton	mAdPicClose;					// 广告图片关闭按钮
	
	/**
	 * One listener serves all four advert views and branches on the clicked view's id. In the
	 * code, 19 marks the pre-roll, 20 the post-roll and 21 the pause image, matching the log
	 * labels.
	 */
	private View.OnClickListener		mClickListener	= new View.OnClickListener() {
															
															@Override
															public void onClick(View v) {
																// 关闭
																if (v.getId() == R.id.ib_ad_close) {
																	// The close button only hides the pause image;
																	// isAdPicShown stays set, so showing it again logs
																	// no second view.
																	mAdContainer.setVisibility(View.GONE);
																} else if (v.getId() == R.id.iv_ad) {
																	
																	// No bean means nothing to report, so the click is
																	// ignored and the image stays visible.
																	AdvertiseResponseDTO dto = mAdvertiseController.getCurrentBean();
																	if (dto == null) {
																		return;
																	}
																	logAD(21, "图片广告点击", dto);// 日志
																	AdvertiseOperateManager.getInstance().clickAdvertise(mVideoPlayerFragment.getActivity(), dto,
																			21);
																	mAdContainer.setVisibility(View.GONE);
																}
																// 查看详情
																if (v.getId() == R.id.tv_ad_detail) {
																	// The detail link reports a click only while a
																	// pre-roll or post-roll plays; in any other state
																	// type stays -1 and nothing is sent.
																	AdvertiseResponseDTO currentBean = mAdvertiseController.getCurrentBean();
																	if (currentBean == null) {
																		return;
																	}
																	VideoAdvertiseController.VideoAdState adState = mAdvertiseController.getAdState();
																	int type = -1;
																	switch (adState) {
																	case PRE_PLAYING:
																		// 前广告
																		logAD(19, "前广告点击", currentBean);
																		type = 19;
																		break;
																	case POST_PLAYING:
																		// 后广告
																		logAD(20, "后广告点击", currentBean);
																		type = 20;
																		break;
																	default:
																		break;
																	}
																	if (type != -1) {
																		AdvertiseOperateManager operationManager = AdvertiseOperateManager.getInstance();
																		operationManager.clickAdvertise(mVideoPlayerFragment.getActivity(), currentBean, type);
																	}
																}
																// 屏幕切换
																if (v.getId() == R.id.iv_portrait_screen) {
																	// The same orientation change as the controller's
																	// screen button.
																	mVideoPlayerFragment.changeOrientation();
																}
															}
														};
	
	/** 广告加载成功监听器. */
	private VideoAdvertiseController.OnLoadResultListener		mAdLoadResultListener	= new VideoAdvertiseController.OnLoadResultListener() {
																
																@Override
																public void onAdLoadResult(int adType, boolean isSuccess, String videoPath) {
																	// Only code 19 (pre-roll) and 21 (pause image) are
																	// handled; setVideoPath also calls this with 19 and
																	// false to fall through to the main video.
																	switch (adType) {
																	case 19:
																		// 不管前广告是否请求成功都要更新
																		Logger.d("Tag", "isSuccess: " + isSuccess + " AdState: "
                                                                                + mAdvertiseController.getAdState());
																		// A pre-roll is played only if the load succeeded,
																		// adverts are still wanted, and nothing has started
																		// yet (state IDLE).
																		boolean handled = false;
																		if (isSuccess && mAdvertiseController.isADNeeded()
																				&& mAdvertiseController.getAdState() == VideoAdvertiseController.VideoAdState.IDLE) {
																			handled = playPreAdvertise();
																		}
																		// When no pre-roll started and the main video is not
																		// already playing, the state is forced to
																		// VIDEO_PLAYING before calling setVideoPath. Without
																		// this, the nested setVideoPath would see IDLE and
																		// call back here again.
																		if (!handled && mAdvertiseController.getAdState() != VideoAdvertiseController.VideoAdState.VIDEO_PLAYING) {
																			mAdvertiseController.setAdState(VideoAdvertiseController.VideoAdState.VIDEO_PLAYING);
																			setVideoPath(mVideoPath);
																			resumeBookmark(mVideoPath);
																		}
																		
																		break;
																	case 21:
																		// 图片广告加载成功
																		if (isSuccess) {
                                                                            // A successful pause-image load hides the container;
                                                                            // showAdPic shows it again when the user pauses.
                                                                            mAdContainer.setVisibility(View.GONE);
                                                                        }
																		break;
																	default:
																		break;
																	}
																}
															};
	
	/**
	 * 播放上一集、下一集的监听器
	 */
	private MediaController.OnVideoChangeListener						mVideoChangeListener	= new MediaController.OnVideoChangeListener() {
																								
																								@Override
																								public void onScreenChange() {
																									mVideoPlayerFragment.changeOrientation();
																								}
																								
																								@Override
																								public VideoPlayMode getPlayMode() {
																									return mVideoPlayerFragment.getPlayMode();
																								}
																								
																								@Override
																								public void onDefinitionSelected(int def) {
																									// Choosing the current definition does nothing.
																									// Otherwise mDef is stored first, and the button is
																									// updated only when a URL is found.
																									if (mDef != def) {
																										mDef = def;// 修改播放清晰度
																										boolean isSuccess = false;	// 是否成功
																										List<String> urlList = mVideoPlayerFragment.getUrlList();
																										// def is 1-based into the fragment's URL list. For
																										// example, def 2 with three URLs reads index 1,
																										// while def 4 with three URLs is out of range and
																										// switches nothing.
																										if (urlList != null && def >= 1 && def <= urlList.size()) {
																											String url = urlList.get(def - 1);
																											if (!TextUtils.isEmpty(url)) {
																												// Saved before the path changes so setVideoPath can
																												// seek back to the same moment in the new stream and
																												// then clear it.
																												mTempVideoPosition = mVideoView.getCurrentPosition();
																												mVideoPath = Utils.getMediaPath(url, null);
																												setVideoPath(mVideoPath);
																												isSuccess = true;
																											}
																										}
																										if (isSuccess) {
																											mMediaController.updateDefinitionButton(def);
																										}
																									}
																								}
																								
																								@Override
																								public void onPauseClick() {
																									// Pausing may show the pause image advert; see
																									// showAdPic.
																									showAdPic();
																								}
																								
																								@Override
																								public void onStartClick() {
																									// Starting playback hides the pause image. After a
																									// load failure it also retries the current path with
																									// the third-party player forced, which goes straight
																									// to the main video.
																									mAdContainer.setVisibility(View.GONE);
																									// 用第三方播放器播放
																									if (isLoadFaild) {
																										mAdvertiseController.setAdState(VideoAdvertiseController.VideoAdState.VIDEO_PLAYING);
																										mVideoView.setForceThirdPlayer(true);
																										setVideoPath(mVideoPath);
																										resumeBookmark(mVideoPath);
																									}
																								}
																								
																								@Override
																								public void onPreviousClick() {
																									handlePreviousVideo();
																								}
																								
																								@Override
																								public void onNextClick() {
																									handleNextVideo();
																								}
																								
																								@Override
																								public boolean isVideoAdPlaying() {
																									return isAdPlaying();
																								}
																								
																								@Override
																								public void onProgressUpdate(int pos, int duration) {
																									// 广告剩余时长
																									if (isAdPlaying()) {
																										// For a pre-roll, the remaining time adds the other
																										// queued adverts to what is left of the current
																										// clip. For example, a total of 30000, a base of
																										// 10000, a duration of 10000 and a position of 4000
																										// give 26000 ms, shown as 26 seconds.
																										if (mAdvertiseController.getAdState() == VideoAdvertiseController.VideoAdState.PRE_PLAYING) {
																											// 视频前贴片
																											int surplus = getAdTotalDuration()
																													- mAdvertiseController.getBaseDuration() + (duration - pos);
																											
																											// Negative results are clamped to 0 before
																											// formatting.
																											mAdSurplus.setText(generateTime(surplus < 0 ? 0 : surplus, mContext));
																										} else {
																											// 视频后贴片
																											mAdSurplus.setText(generateTime(duration - pos < 0 ? 0 : duration - pos, mContext));
																										}
																									}
																								}
																							};
																							
	/** 广告日志. */
	private void logAD(int logAdtype, String logMsg, AdvertiseResponseDTO dto) {
		// Writes the advert id, type code, message, image URL and click URL to the debug log only;
		// dto must not be null.
		Logger.d("AD", "adver: ID: " + dto.getADId() + " 类型: " + logAdtype + logMsg + " 地址: " + dto.getImageUrl() + " 点击地址：" + dto.getURL());
	}
	
	/**
	 * Seeks to the saved position and shows a toast with it in seconds, such as a bookmark of
	 * 95000 ms shown as 95 seconds. Without a bookmark it starts from the beginning.
	 */
	private void resumeBookmark(String url) {
		Integer bookmark = mBookmarker.getBookmark(url);
		if (bookmark != null) {
			String msg = String.format(mContext.getString(R.string.resume_playing_message), Utils.formatDuration(mContext, bookmark / 1000));
			Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
			// The seek is issued before start so playback begins at the bookmark.
			mVideoView.seekTo(bookmark);
			mVideoView.start();
		} else {
			mVideoView.start();
		}
	}
	
	/**
	 * 播放前置广告.
	 * 
	 * @return <code>true</code>前置广告播放成功. <code>false</code> 前置广告播放失败.
	 */
	private boolean playPreAdvertise() {
		// Returns false and changes nothing when the controller has no pre-roll URL, which lets
		// callers fall back to the main video.
		boolean handled = false;
		String videoPath = mAdvertiseController.getPreADUrl();	// 视频路径
		if (!TextUtils.isEmpty(videoPath)) {
			// The state must be PRE_PLAYING before setVideoPath so that method skips its IDLE-only
			// advert loading and loads the advert path directly.
			mAdvertiseController.setAdState(VideoAdvertiseController.VideoAdState.PRE_PLAYING);
			mAdVideoContainer.setVisibility(View.VISIBLE);
			// In DOWNLOAD mode the fullscreen toggle over the advert is hidden.
			mAdPortraitScreen.setVisibility(VideoPlayMode.DOWNLOAD == mVideoPlayerFragment.getPlayMode() ? View.GONE : View.VISIBLE);// 小窗口不显示广告转为全屏
			mAdPortraitScreen.setImageResource(Utils.isLand(mContext) ? R.drawable.ic_window : R.drawable.ic_window_fullscreen);
			setVideoPath(videoPath);
			mVideoView.start();
			handled = true;
		}
		return handled;
	}
	
	/**
	 * 播放后置广告视频.
	 * 
	 * @return <code>true</code>后置广告播放成功. <code>false</code> 后置广告播放失败.
	 */
	private boolean playPostAdvertise() {
		boolean handled = false;

		// Returns false when no post-roll can be loaded or its URL is empty; onCompletion then
		// ends the cycle and moves to the next episode.
		if (mAdvertiseController.loadPostVideo()) {
			String videoPath = mAdvertiseController.getPostADUrl();

			if (!TextUtils.isEmpty(videoPath)) {
				// POST_PLAYING makes setVideoPath load this path directly, and the following
				// onCompletion logs the view and resets to IDLE.
				mAdvertiseController.setAdState(VideoAdvertiseController.VideoAdState.POST_PLAYING);
				mAdVideoContainer.setVisibility(View.VISIBLE);
				mAdPortraitScreen.setVisibility(VideoPlayMode.DOWNLOAD == mVideoPlayerFragment.getPlayMode() ? View.GONE : View.VISIBLE);// 小窗口不显示广告转为全屏
				mAdPortraitScreen.setImageResource(Utils.isLand(mContext) ? R.drawable.ic_window : R.drawable.ic_window_fullscreen);
				setVideoPath(videoPath);
				mVideoView.start();

				handled = true;
			}
		}

		return handled;
	}
	
	/**
	 * 显示广告图片.
	 * 
	 * @param imagePath
	 *            广告图片的本地路径.
	 */
	private void setAdImageBitmap(String imagePath) {
		// Does nothing when adverts are not needed, the path is empty, or the file is missing or
		// empty. A decode returning null also leaves the image unchanged.
		if (mAdvertiseController.isADNeeded()) {
			if (!TextUtils.isEmpty(imagePath)) {
				File image = new File(imagePath);	// 广告图片
				if (image != null && image.exists() && image.length() > 0) {
					Bitmap bmp = Utils.compressImageFromFile(image.getAbsolutePath());
					if (bmp != null) {
						mAdPic.setImageBitmap(bmp);
					}
				}
			}
		}

	}
	
	/**
	 * Converts milliseconds to the largest fitting format. For example, 3725000 ms is 3725 s,
	 * giving 1 hour, 2 minutes and 5 seconds; 65000 ms uses the minute-and-second string with 1
	 * and 5.
	 */
	private static String generateTime(long position, Context context) {
		int totalSeconds = (int) (position / 1000);
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;
		
		return hours > 0 ? String.format(context.getString(R.string.hour_minute_second), hours, minutes, seconds).toString() : minutes > 0
				? String.format(context.getString(R.string.minute_second), minutes, seconds).toString()
				: String.format(context.getString(R.string.second), seconds).toString();
	}
	
	/**
	 * The bitmap is decoded only while the image view is empty, so later pauses reuse the first
	 * image.
	 */
	private void showAdPic() {
		String imageUri = mAdvertiseController.getPauseUrl();
		if (mAdPic.getDrawable() == null) {
			//设置图片
			setAdImageBitmap(imageUri);
		}
		if (mAdPic.getDrawable() != null) {
			mAdContainer.setVisibility(View.VISIBLE);
			// The browse event is reported once per episode; handleNextVideo clears isAdPicShown.
			if (!isAdPicShown) {
				isAdPicShown = true;
				AdvertiseResponseDTO adsDto = mAdvertiseController.getCurrentBean();
				if (adsDto != null) {
					logAD(21, "图片广告展示", adsDto);//  打印日志
					AdvertiseOperateManager.getInstance().browseAdvertise(mContext, adsDto, 21);
				}
			}
		}
	}

	public VideoView getVideoView() {
		return mVideoView;
	}
	
	/**
	 * Decides whether the existing VideoView can be reused for the next path or must be replaced
	 * by a new one. The old view is stopped in both cases.
	 */
	private void setupVideoView(String videoPath) {
		Uri lastPlayUri = null;
		
		if (mVideoView != null) {
			// The previous URI is read before stopPlayback.
			lastPlayUri = mVideoView.getVideoURI();
			mVideoView.stopPlayback();
		}
		
		// Replacement is the default. A new view is created when there is no view or no previous
		// URI.
		boolean needReset = true;
		boolean forceThirdPlayer = false;
		int lastType = -1;
		
		if (mVideoView != null) {
			forceThirdPlayer = mVideoView.isForceThirdPlayer();
			
			lastType = mVideoView.isLastPlayerLocal();
		}
		if (mVideoView == null) {
			needReset = true;
			
		} else if (lastPlayUri == null) {
			needReset = true;
			
		} else if (forceThirdPlayer && mVideoView.isLastPlayerLocal() == 1) {
			// With the third-party player forced and the last player type equal to 1, the current
			// view is kept.
			needReset = false;
			Logger.td("run isForceThirdPlayer");
			
		} else if (!forceThirdPlayer && !TextUtils.isEmpty(videoPath)) {
			// 未强制使用第三方播放器时，按播放地址类型决定是否复用当前控件
			boolean isLocal = Utils.isLocalFile(Uri.parse(videoPath));
			
			// Without forcing, the view is kept when a local path meets a last type of 0 or a
			// non-local path meets a last type of 1. For example, a local file after type 0 reuses
			// the view; after type 1 it gets a new one.
			if ((isLocal && lastType == 0) || (!isLocal && lastType == 1)) {
				needReset = false;
				Logger.td("run isLocalFile==");
				
			}
		}
		
		if (needReset) {
			Logger.d("Tang", "run reset VideoView");
			// A new view loses its listeners, so every callback this class relies on is
			// re-attached below.
			mVideoView = new VideoView(mContext);
			// Clearing the container first keeps exactly one VideoView in the layout.
			mVideoViewLayout.removeAllViews();
			ViewGroup.LayoutParams nLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			mVideoViewLayout.addView(mVideoView, nLayoutParams);
			// The forced-player flag and last type carry over from the old view, so a retry chosen
			// in onError survives the rebuild.
			mVideoView.setForceThirdPlayer(forceThirdPlayer);
			mVideoView.setLastPlayerLocal(lastType);
			mVideoView.setMediaController(mMediaController);
			mVideoView.setMediaBufferingIndicator(mBufferingIndicator);
			mVideoView.setOnErrorListener(this);// 播放错误
			mVideoView.setOnCompletionListener(this);// 完成
			mVideoView.setOnStartListener(this);// 开始播放
			mVideoView.setOnPreparedListener(this);// 准备就绪
			mVideoView.setOnBufferingUpdateListener(this);// 缓冲进度
			mVideoView.setOnBufferOutOfTimeListener(this);// 缓存检测
		}
	}
	
	/**
	 * Suggests switching definition after a buffering timeout only while the screen is open, no
	 * advert is in progress, and the definition is not already 1.
	 */
	@Override
	public void onBufferingOutOfTime() {
		// 广告中、广告中切换网络
		if (!isClosed()) {
			if (mAdvertiseController.isADNeeded() && mAdvertiseController.getAdState() != VideoAdvertiseController.VideoAdState.VIDEO_PLAYING) {
				return;
			}
			if (getDefinition() == 1) {
				return;
			}
			Utils.showToast(mContext, R.string.video_toast_suggest_switch_flow, true);
		}
	}
	
	private boolean checkActorsAlive() {
		// True only when the fragment has an activity that is not finishing.
		if (!(mVideoPlayerFragment == null || mVideoPlayerFragment.getActivity() == null || mVideoPlayerFragment.getActivity().isFinishing()))
			return true;
		return false;
	}
	
	private boolean isClosed() {
		// Counts the screen as closed when its activity is gone or finishing, or the fragment is
		// detached; async callbacks check this before touching views.
		if (checkActorsAlive()) {
			return mVideoPlayerFragment.isDetached();
		} else {
			return true;
		}
	}
	
	private Timer	mTimer;
	private TimerTask	mTimerTask;
	/**
	 * Created on the thread that constructs the player and receives messages from the Timer
	 * thread. Text is set only here so it happens on that thread.
	 */
	private final Handler		mHandler			= new Handler() {
												
												@Override
												public void handleMessage(Message msg) {
													// msg.obj holds the KB figure computed by the timer
													// task.
													Long mBytes = (Long) msg.obj;
													String mSpeed = String.format(mContext.getString(R.string.video_loading_msg), String.valueOf(mBytes));
													mBufferText.setText(mSpeed);
												}
											};
	private static final int			ONE_MINUTE			= 60;													// 分钟
	private static final int			ONE_HOUR			= 3600;													// 小时
	private static final int			SECONDS				= 1000;													// 秒
	private static final int			TIMER_PERIOD		= 1000;													// 拉取时间控制
											
	/**
	 * 计算当前网络速度
	 */
	private void initFlowBytes() {
		// The timer runs until onDestroy cancels it, and onError and onPause drop pending
		// messages.
		mTimer = new Timer();
		mTimerTask = new TimerTask() {
			// The previous reading. 0 means no baseline yet, so the first sample after buffering
			// starts reports 0 rather than the whole running total.
			private long	oldBytes	= 0;
			
			@Override
			public void run() {
				// Samples only while the buffering indicator is visible and no failure is shown;
				// otherwise the baseline is reset.
				if (mBufferingIndicator.getVisibility() == View.VISIBLE && !isLoadFaild) {
					long rxBytes = getUidRxBytes();
					// The difference between two readings taken 1000 ms apart, so 5000 then 5120
					// gives 120 KB for that second.
					long flowBytes = oldBytes == 0 ? 0 : rxBytes - oldBytes;
					oldBytes = rxBytes;
					// The result is handed to mHandler instead of setting text from the timer
					// thread.
					Message.obtain(mHandler, 0, Long.valueOf(flowBytes)).sendToTarget();
				} else {
					oldBytes = 0;
				}
			}
		};
		mTimer.schedule(mTimerTask, 0, TIMER_PERIOD);
	}
	
	/**
	 * Reads the app's uid and returns 0 when per-uid counting reports UNSUPPORTED. Otherwise it
	 * returns the device's total received bytes divided by 1024.
	 */
	public long getUidRxBytes() {
		PackageManager pm = mContext.getPackageManager();
		ApplicationInfo ai = null;
		try {
			ai = pm.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return TrafficStats.getUidRxBytes(ai.uid) == TrafficStats.UNSUPPORTED ? 0 : (TrafficStats.getTotalRxBytes() / KB);// 转为KB
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void showSystemUi(boolean visible) {
		if (Build.VERSION.SDK_INT >= 14) {
			// The layout flags are always set so content keeps its place; hiding adds the
			// low-profile, hide-navigation and fullscreen flags.
			int flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
			if (!visible) {
				flag |= View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
			}
			mVideoView.setSystemUiVisibility(flag);
		}
	}
	
	/**
	 * Advances the advert state machine when a clip ends. The main video leads to a post-roll, and
	 * a post-roll leads to the next episode. A finished pre-roll either plays the next queued
	 * pre-roll or starts the main video, and returns without changing episode.
	 */
	@Override
	public void onCompletion(IMediaPlayer mp) {
		// Without adverts every completion goes straight to handleNextVideo.
		if (mAdvertiseController.isADNeeded()) {
			VideoAdvertiseController.VideoAdState adState = mAdvertiseController.getAdState();
			mAdVideoContainer.setVisibility(View.GONE);
			
			// onError also arrives here with a null player, so a failing pre-roll is treated like
			// a finished one.
			if (adState == VideoAdvertiseController.VideoAdState.PRE_PLAYING) {// 前贴片播放完成
				AdvertiseResponseDTO adsDto = mAdvertiseController.getCurrentBean();
				// 播放完成广告时打印log
				if (adsDto != null) {
					logAD(19, "前广告展示", adsDto);
					AdvertiseOperateManager.getInstance().browseAdvertise(mContext, adsDto, 19);
				}
				
				// Plays any further queued pre-roll; if that cannot start, the main video starts.
				if (mAdvertiseController.playSurplusAdvertisePre()) {
					boolean handled = playPreAdvertise();
					if (handled) {
						return;
					}
				}
				// 主视频准备播放
				setAdTotalDuration(0);
				mAdvertiseController.setAdState(VideoAdvertiseController.VideoAdState.VIDEO_PLAYING);
				setVideoPath(mVideoPath);
				resumeBookmark(mVideoPath);
				Utils.showToast(mContext, R.string.video_play_start, 2);
				return;
			} else if (adState == VideoAdvertiseController.VideoAdState.VIDEO_PLAYING) {// 主视频播放完成
				boolean handled = playPostAdvertise();
				if (handled) {
					return;
				}
				// No post-roll: reset to IDLE, so the next setVideoPath can load a pre-roll for
				// the next episode.
				mAdvertiseController.setAdState(VideoAdvertiseController.VideoAdState.IDLE);
			} else if (adState == VideoAdvertiseController.VideoAdState.POST_PLAYING) {// 后贴片播放完成
				AdvertiseResponseDTO adsDto = mAdvertiseController.getCurrentBean();
				// 播放完成广告时打印log
				if (adsDto != null) {
					logAD(20, "后广告展示", adsDto);
					AdvertiseOperateManager.getInstance().browseAdvertise(mContext, adsDto, 20);
				}
				mAdvertiseController.setAdState(VideoAdvertiseController.VideoAdState.IDLE);
			}
		}
		
		// Reached after the main video without a post-roll, after a post-roll, or when no adverts
		// are needed.
		handleNextVideo();
	}
	
	/**
	 * Reports play-end statistics for the current story with code 2, passing the view's duration
	 * twice. It does nothing when no story has been set.
	 */
	private void notifyPlayEnd() {
		if (mStory != null && mVideoView != null) {
			StoryOperateUtils.statisticStoryPlay(mStory.getId(), 2, System.currentTimeMillis(), mVideoView.getDuration(),
					mVideoView.getDuration());
		}
	}
	
	/**
	 * True only during pre-roll or post-roll; the controller uses this to disable itself and show
	 * the countdown.
	 */
	public boolean isAdPlaying() {
		VideoAdvertiseController.VideoAdState adState = mAdvertiseController.getAdState();
		return (adState == VideoAdvertiseController.VideoAdState.PRE_PLAYING || adState == VideoAdvertiseController.VideoAdState.POST_PLAYING);
	}
	
	/**
	 * Mirrors handleNextVideo backwards, except that reaching the start only shows a toast.
	 */
	private void handlePreviousVideo() {
		notifyPlayEnd();
		
		VideoPlayMode playMode = mVideoPlayerFragment.getPlayMode();
		
		// Previous and next are ignored in SIMPLE mode.
		if (playMode != VideoPlayMode.SIMPLE) {
			
			// 非简约模式的处理才有效
			if (playMode == VideoPlayMode.DOWNLOAD || !handleSeriesBorder(false)) {
				// Reached in DOWNLOAD mode, or when the fragment has no multi-entry series list;
				// then the shared VideoPlayController decides the previous item.
				VideoPlayController controller = VideoPlayController.getInstance();
				
				MediaDTO previousVideo = controller.previous();
				if (previousVideo != null) {
					Utils.showToast(mContext, mContext.getString(R.string.video_play_previous) + previousVideo.getName(), 0);
					
					if (mStoryDBService == null) {
						mStoryDBService = new StoryDBService(mContext);
					}
					
					MediaDTO dto = previousVideo;
					// 离线模式下沿用当前的本地文件名
					if (TextUtils.isEmpty(mStory.getMediaUrl())) {
						// When the current story has no URL, the previous episode is played from
						// the current local file name with an empty URL; this changes the returned
						// object itself.
						dto.setMediaUrl("");
						dto.setMediaFileName(mStory.getMediaFileName());
					}
					// updateStory stops the view, swaps the story, sets IDLE and reloads, so a
					// pre-roll may play first.
					updateStory(dto);
				} else {
					Utils.showToast(mContext, R.string.video_no_previous, 0);
				}
			}
		}
	}
	
	/**
	 * Moves to the next item in the series list or the shared controller. When the controller has
	 * nothing next, the current video is reloaded.
	 */
	private void handleNextVideo() {
		notifyPlayEnd();
		
		VideoPlayMode playMode = mVideoPlayerFragment.getPlayMode();
		
		if (playMode != VideoPlayMode.SIMPLE) {
			// Allows the pause image to be reported again for the coming episode.
			isAdPicShown = false;
			
			// 非简约模式的处理才有效
			if (playMode == VideoPlayMode.DOWNLOAD || !handleSeriesBorder(true)) {
				VideoPlayController controller = VideoPlayController.getInstance();
				MediaDTO nextVideo = controller.next();
				if (nextVideo != null) {
					Utils.showToast(mContext, mContext.getString(R.string.video_play_next) + nextVideo.getName(), 0);
					
					if (mStoryDBService == null) {
						mStoryDBService = new StoryDBService(mContext);
					}
					
					// 离线模式下沿用当前的本地文件名
					if (TextUtils.isEmpty(mStory.getMediaUrl())) {
						nextVideo.setMediaUrl("");
						nextVideo.setMediaFileName(mStory.getMediaFileName());
					}
					// The same reload path as the previous episode: stop, setStory, IDLE and
					// setVideoPath.
					updateStory(nextVideo);
				} else {
					// 没有下一集时重新加载当前视频
					mAdvertiseController.setAdState(VideoAdvertiseController.VideoAdState.VIDEO_PLAYING);
					// VIDEO_PLAYING skips advert loading in setVideoPath, and mNeedPause makes
					// onPrepared show the controller after the reload.
					mNeedPause = true;
					setVideoPath(mVideoPath);
					
				}
			}
		}
	}

	/**
	 * 播放前后的系列视频.
	 *
	 * @param isNext
	 *            <code>true</code> - 播放下一集. <code>false</code> - 播放上一集.
	 * @return <code>true</code> - 当前已是系列视频, 切换成功. <code>false</code> - 当前不是系列视频.
	 */
	private boolean handleSeriesBorder(boolean isNext) {
		// Returns true whenever the fragment lists more than one story id, even if only a "no
		// previous" toast was shown, so callers then skip VideoPlayController.
		boolean handled = false;
		
		List<String> storyIds = mVideoPlayerFragment.getStoryIdList();
		if (storyIds != null && storyIds.size() > 1) {
			handled = true;
		}
		
		if (handled) {
			// An id not in the list gives -1, so "next" plays the first entry and "previous"
			// becomes -2 and shows the toast.
			int index = storyIds.indexOf(getStory().getId());
			if (isNext) {
				++index;
			} else {
				--index;
			}
			// Previous from the first entry stops here; there is no wrap backwards.
			if (index < 0) {
				// 没有上一集
				Utils.showToast(mContext, R.string.video_no_previous, 0);
			} else {
				// Next wraps forward. With ids [a, b, c] and current c, index 3 becomes 0 and a
				// plays.
				if (index >= storyIds.size()) {
					index = 0;
				}
				
				String currentVideoId = storyIds.get(index);
				playSeries(currentVideoId);
			}
		}
		
		return handled;
	}
	
	/**
	 * Plays a series episode by id, first from the local database, otherwise from the server when
	 * a network is available. When the request fails it tries the following ids in turn.
	 */
	public void playSeries(final String currentVideoId) {
		notifyPlayEnd();
		
		if (mStoryDBService == null) {
			mStoryDBService = new StoryDBService(mContext);
		}
		
		// A cached row avoids the network request entirely.
		StoryExpandDTO queryStory = mStoryDBService.queryVideoStory(currentVideoId);
		
		if (queryStory != null) {
			final MediaDTO mQueryStory = changeDto(queryStory);
			Utils.showToast(mContext, mContext.getString(R.string.video_play_series) + mQueryStory.getName(), 0);
			updateStory(mQueryStory);
		} else if (!NetworkUtils.isNetworkAvaliable(mContext)) {
			// 请切换到有网络的条件下进行操作.
			Utils.showToast(mContext, R.string.errcode_network_unavailable);
		} else {
			// The request is asynchronous; the callback below runs later and checks isClosed
			// before touching views.
			GetStoryAPI api = new GetStoryAPI(AppSystem.getInstance().getAppId(), currentVideoId);
			new BBStoryHttpResponseHandler(api, new BasicResponse.APIFinishCallback() {
				
				private MediaDTO	story;
				private StoryExpandDTO dto;
				
				@Override
				public void onRemoteApiFinish(BasicResponse response, String displayErrMessage) {
					if (!isClosed()) {
						boolean handled = false;
						// Any other response type, or a null response, counts as a failure.
						if (response != null && response instanceof GetStoryAPI.GetStoryResponse) {
							GetStoryAPI.GetStoryResponse mResponse = (GetStoryAPI.GetStoryResponse) response;
							dto = mResponse.getStory();
							story = changeDto(dto);
							if (story != null) {
								handled = true;
								
								Utils.showToast(mContext, mContext.getString(R.string.video_play_series) + story.getName(), 0);
								updateStory(story);
							}
						}
						if (handled) {
							if (story != null) {
								// A successful fetch is cached for the last logged-in user, so the
								// next playSeries for this id finds it locally.
								mStoryDBService.updateStory(ILoginService.getIntance().getLastUserId(), dto);
							}
						} else {
							// 网络连接超时
							Utils.showToast(mContext, R.string.video_server_busy);
							
							// 请求处理失败视频之后的下一集, 到达列表末尾或当前视频时停止.
							List<String> ids = mVideoPlayerFragment.getStoryIdList();
							// With no list, nextIndex is -1. An id not in the list gives 0, which
							// the next check rejects.
							int nextIndex = ids == null ? -1 : ids.indexOf(currentVideoId) + 1;
							// Stops at the end of the list or when the next id is the episode
							// already playing. For example, with ids [a, b, c] and a failure on b
							// while c is current, nothing more is tried.
							if (nextIndex > 0 && nextIndex < ids.size()
									&& !TextUtils.equals(ids.get(nextIndex), getStory().getId())) {
								playSeries(ids.get(nextIndex));
							}
						}
						
					}
				}
			});
			// Sends the request; the handler above receives the outcome.
			BBStoryRestClient.execute(api);
		}
	}
	
	/**
	 * 转换模型.
	 *
	 * @param story
	 *            待转换的实体类
	 * @return 转换后的实体类
	 */
	private MediaDTO changeDto(StoryExpandDTO story) {
		// Copies the listed fields field by field; story must not be null, since each getter is
		// called unchecked.
		MediaDTO dto = new MediaDTO();
		dto.setCategoryId(story.getCategoryId());
		dto.setCollectCount(story.getCollectCount());
		dto.setCommentCount(story.getCommentCount());
		dto.setCoverUrl(story.getCoverUrl());
		dto.setDownloadCount(story.getDownloadCount());
		dto.setHasCollected(story.isHasCollected());
		dto.setHasPraised(story.isHasPraised());
		dto.setHtml(story.getHtml());
		dto.setId(story.getId());
		dto.setMediaFileName(story.getMediaFileName());
		dto.setMediaType(story.getMediaType());
		dto.setMediaUrl(story.getMediaUrl());
		dto.setName(story.getName());
		dto.setPlayCount(story.getPlayCount());
		dto.setPlayingCount(story.getPlayingCount());
		dto.setPraiseCount(story.getPraiseCount());
		dto.setReportCount(story.getReportCount());
		dto.setShareCount(story.getShareCount());
		dto.setStatus(story.getStatus());
		
		return dto;
	}
	
	/**
	 * 更新界面. 当更新的视频和当前的视频为系列视频合集时使用.
	 *
	 * @param story
	 *            待播放的视频信息
	 */
	private void updateStory(MediaDTO story) {
		// Playback is stopped before setStory so the old stream does not continue while the new
		// path loads.
		mVideoView.stopPlayback();
		setStory(story);
		
		// IDLE lets setVideoPath load a pre-roll for the new episode.
		mAdvertiseController.setAdState(VideoAdvertiseController.VideoAdState.IDLE);
		setVideoPath(mVideoPath);
	}
	
	/**
	 * 视频播放出错. 如果视频播放失败, 第一次会调用第三方播放器播放, 第二次会显示播放失败，并显示重新播放按钮
	 */
	@Override
	public boolean onError(IMediaPlayer mp, int what, int extra) {
		// Pending speed updates are dropped so they cannot overwrite the failure text.
		mHandler.removeCallbacksAndMessages(null);// 清除网速消息
		// A failing advert clip is skipped as though it had finished, moving on to the main video
		// or the next episode.
		if (mAdvertiseController.getAdState() == VideoAdvertiseController.VideoAdState.PRE_PLAYING || mAdvertiseController.getAdState() == VideoAdvertiseController.VideoAdState.POST_PLAYING) {// 前后贴片播放异常，不再播放，显示主视频
			onCompletion(null);
			return true;
		} else if (mVideoView.isLastPlayerLocal() == 0) {
			Logger.td("play error: " + mContext.getString(R.string.video_try_third_player));
			mAdvertiseController.setAdState(VideoAdvertiseController.VideoAdState.VIDEO_PLAYING);
			mVideoView.setForceThirdPlayer(true);
			setVideoPath(mVideoPath);
			return true;
		} else {
			// Otherwise the error is final: a toast, the failure icon, the view stopped, both
			// advert views hidden and the controller enabled so the user can tap start to retry.
			int msgId = R.string.vitamio_videoview_error_text_unknown;			
			if (what == MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK) {
				msgId = R.string.vitamio_videoview_error_text_invalid_progressive_playback;
			}
			Utils.showToast(mContext, msgId, 0);
			// Sets isLoadFaild, which both stops the traffic sampler's updates and makes
			// onStartClick retry.
			showLoadFaild(true);
			mVideoView.stopPlayback();
			mAdVideoContainer.setVisibility(View.GONE);
			mAdContainer.setVisibility(View.GONE);
			mMediaController.setEnabled(true);
			//发布统计播放完毕
			notifyPlayEnd();
		}
		
		// 如果返回值为 true，则没有播放(onCompletion)会被调用
		// 如果返回为 false，或则没有返回，就会调用onCompletion();
		return true;
	}
	
	/**
	 * Swaps the spinner for the failure icon and sets failure text, or reverses this. Passing
	 * false leaves the last text in place.
	 */
	private void showLoadFaild(boolean isLoadFaild) {
		this.isLoadFaild = isLoadFaild;
		mBufferingProgress.setVisibility(isLoadFaild ? View.GONE : View.VISIBLE);
		mBufferFaild.setVisibility(isLoadFaild ? View.VISIBLE : View.GONE);
		if (isLoadFaild) {
			mBufferText.setText("视频加载失败！");
		}
	}
	
	/**
	 * 暂停视频.
	 */
	public void onPause() {
		// Set first so the following onResume seeks back to the saved position.
		mHasPaused = true;
		mHandler.removeCallbacksAndMessages(null);
		// The position is read before pausing and stored twice: in memory for onResume and in the
		// bookmark for a later session.
		mVideoPosition = mVideoView.getCurrentPosition();
		mBookmarker.setBookmark(mVideoPath, mVideoPosition, mVideoView.getDuration());
		pauseVideo();
		
		// If the screen stays away longer than three minutes, onResume pauses instead of
		// continuing.
		mResumeableTime = System.currentTimeMillis() + RESUMEABLE_TIMEOUT;// 获取系统时间的3分钟后

		//发布统计播放完毕
		notifyPlayEnd();
	}

    /**
     * 播放视频.
     */
    private void playVideo() {
        // Null checks guard calls that can come before or between view rebuilds.
        if (null != mVideoView) {
            mVideoView.start();
        }
    }

    /**
	 * 暂停视频
	 */
	private void pauseVideo() {
		if (null != mVideoView) {
			mVideoView.pause();
		}
	}
	
	/**
	 * Seeks to the saved position, then resumes, or starts if resume returns false. Past the
	 * deadline it pauses again straight away, so the frame is restored but not played.
	 */
	public void onResume() {
		Logger.td("ad: onResume: mHasPaused " + mHasPaused + " mVideoPosition:" + mVideoPosition);
		if (mHasPaused) {
			mVideoView.seekTo(mVideoPosition);
			if (!mVideoView.resume()) {
				mVideoView.start();
			}
			if (System.currentTimeMillis() > mResumeableTime) {// 超过3分钟暂停播放视频
				pauseVideo();
			}
		}
	}
	
	/**
	 * These are the two values the constructor reads back from its Bundle argument.
	 */
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt(KEY_VIDEO_POSITION, mVideoPosition);
		outState.putLong(KEY_RESUMEABLE_TIME, mResumeableTime);
	}
	
	private class AudioBecomingNoisyReceiver extends BroadcastReceiver {
		
		public void register() {
			// The receiver is registered on the activity context; unregister must use the same
			// context.
			mContext.registerReceiver(this, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
		}
		
		public void unregister() {
			mContext.unregisterReceiver(this);
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Unplugging headphones pauses only when playing, so a paused video stays untouched.
			if (mVideoView.isPlaying()) {
				pauseVideo();
			}
		}
		
	}
	
	/**
	 * 销毁视频
	 */
	public void onDestroy() {
		// Stops playback, unregisters the receiver, releases the advert controller, ends the
		// traffic timer and drops pending messages. The unregister call must happen only once.
		mVideoView.stopPlayback();
		mAudioBecomingNoisyReceiver.unregister();
		mAdvertiseController.release();
		// Cancelling the timer ends its thread, so no more messages are posted after this.
		mTimer.cancel();
		mHandler.removeCallbacksAndMessages(null);
	}
	
	/**
	 * Handles the first press of media keys; returning true marks the key as consumed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int repeatCount = event.getRepeatCount();
		// Repeated presses only report whether the key is a media key, so holding one does not
		// toggle playback repeatedly.
		if (repeatCount > 0) {
			return isMediaKey(keyCode);
		} else {
			boolean play = false;
			switch (keyCode) {
			case KeyEvent.KEYCODE_HEADSETHOOK:
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
				if (mVideoView.isPlaying()) {
					pauseVideo();
				} else {
					playVideo();
				}
				play = true;
				break;
			case KeyEvent.KEYCODE_MEDIA_PLAY:
				if (!mVideoView.isPlaying()) {
					playVideo();
				}
				play = true;
				break;
			case KeyEvent.KEYCODE_MEDIA_PAUSE:
				if (mVideoView.isPlaying()) {
					pauseVideo();
				}
				play = true;
				break;
			// Next and previous are consumed but trigger no action here.
			case KeyEvent.KEYCODE_MEDIA_NEXT:
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
				play = true;
				break;
			default:
				break;
			}
			return play;
		}
	}
	
	private static boolean isMediaKey(int keyCode) {
		return keyCode == KeyEvent.KEYCODE_HEADSETHOOK
				|| keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS
				|| keyCode == KeyEvent.KEYCODE_MEDIA_NEXT
				|| keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
				|| keyCode == KeyEvent.KEYCODE_MEDIA_PLAY
				|| keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE;
	}
	
	/**
	 * Key releases of the same media keys are consumed so they reach no other handler.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return isMediaKey(keyCode);
	}
	
	/**
	 * Central load step. It clears any failure state and pauses, then prepares a view. In IDLE
	 * with adverts needed it tries a pre-roll, otherwise it loads the given path.
	 */
	public void setVideoPath(String path) {
		showLoadFaild(false);
		
		// The old playback is paused before setupVideoView may stop and replace the view.
		pauseVideo();
		
		setupVideoView(path);
		
		// 前广告处理
		if (mAdvertiseController.isADNeeded() && mAdvertiseController.getAdState() == VideoAdvertiseController.VideoAdState.IDLE && NetworkUtils.isNetworkAvaliable(mContext)) {
			// The pre-roll path is taken only with a network. The indicator is shown while advert
			// data loads, so the timer begins sampling speed.
			mBufferingIndicator.setVisibility(View.VISIBLE);
			mAdvertiseController.loadAdvertiseInfos();
			boolean loaded = mAdvertiseController.loadPreVideo();
			// The total is cleared first, so a failed load leaves 0 instead of a stale value.
			setAdTotalDuration(0);
			if (loaded) {
				setAdTotalDuration(mAdvertiseController.getTotalDuration());
				boolean handled = playPreAdvertise();
				if (handled) {
					
					// 广告播放时隐藏控制条
					mMediaController.hide();
					// The main path is not loaded here; onCompletion of the last pre-roll starts
					// it.
					return;
				}
			}
		}
		// 无前贴片时正片直接播放
		if (mAdvertiseController.isADNeeded() && mAdvertiseController.getAdState() == VideoAdvertiseController.VideoAdState.IDLE) {
			// Adverts are wanted but none started. The listener sets VIDEO_PLAYING and calls this
			// method again, which loads the path on its second pass, then resumes from the
			// bookmark.
			mAdLoadResultListener.onAdLoadResult(19, false, null);
			return;
		}
		
		// An empty path leaves the view without a source.
		if (!TextUtils.isEmpty(path)) {
			mVideoView.setVideoPath(path);
			// Non-zero only after a definition switch; the new stream is moved to the saved
			// position and the value is cleared so later loads start normally.
			if (mTempVideoPosition != 0) {
				mVideoView.seekTo(mTempVideoPosition);
				mVideoView.resume();
				mTempVideoPosition = 0;
			}
		}
	}
	
	/**
	 * Sets up the UI once a clip is ready. During an advert the controller is hidden and disabled,
	 * the advert overlay is shown, and the pause image is hidden; for the main video these are
	 * reversed.
	 */
	@Override
	public void onPrepared(IMediaPlayer mp) {
		boolean isAdShown = isAdPlaying();
		
		if (isAdShown) {
			// 广告视频播放时隐藏控制条
			mMediaController.hide();
			if (mListener != null) {
				mListener.onShown(false);
			}
		}
		mMediaController.setEnabled(!isAdShown);
		mAdVideoContainer.setVisibility(isAdShown ? View.VISIBLE : View.GONE);// 广告视频容器
		// Set on every prepare, because playPreAdvertise and playPostAdvertise set it only when an
		// advert starts.
		mAdPortraitScreen.setVisibility(mVideoPlayerFragment.getPlayMode() != VideoPlayMode.DOWNLOAD ? View.VISIBLE : View.GONE);// 小窗口不显示全屏切换按钮
		
		if (isAdShown) {// 广告显示的时候，暂停的广告图片隐藏
			mAdContainer.setVisibility(View.GONE);
		}
		
		// Set by handleNextVideo when there is no next episode; the controller is shown once after
		// that reload, then the flag is cleared.
		if (mNeedPause) {
			mNeedPause = false;
			mMediaController.show();
		}
	}
	
	/**
	 * 切换横竖屏时的控制条样式.
	 * 
	 * @param isLand
	 *            <code>true</code>横屏. <code>false</code> 竖屏.
	 */
	public void changeControllerOrder(boolean isLand) {
		// Also swaps the advert's fullscreen icon so it matches the new orientation.
		mMediaController.changeControllerStyle(isLand);
		mAdPortraitScreen.setImageResource(isLand ? R.drawable.ic_window : R.drawable.ic_window_fullscreen);
	}
	
	/**
	 * 设置控制条显示状态的回调.
	 * 
	 * @param listener
	 *            回调监听器
	 */
	public void setOnShownListener(MediaController.OnShownListener listener) {
		// Stored here as well, so onPrepared can report the controller as hidden during adverts.
		this.mListener = listener;
		mMediaController.setOnShownListener(listener);
	}
	
	/**
	 * 展示或影藏控制条.
	 * 
	 * @param isShow
	 *            <code>true</code> 展示. <code>false</code> 影藏.
	 */
	public void showController(boolean isShow) {
		if (isShow) {
			mMediaController.show();
		} else {
			mMediaController.hide();
		}
	}
	
	/**
	 * Hides the pause image when playback starts and returns true only if it was visible.
	 */
	@Override
	public boolean onVideoStart() {
		if (mAdContainer.getVisibility() != View.GONE) {
			mAdContainer.setVisibility(View.GONE);
			return true;
		}
		return false;
	}
	
	/**
	 * 延迟控制条消失.
	 */
	public void dismissControllerDelayed() {
		mMediaController.dismissControllerDelayed();
	}
	
	@Override
	public void onBufferingUpdate(IMediaPlayer mp, int percent) {

	}

	/**
	 * Set from the advert controller when a pre-roll loads and cleared before the main video;
	 * onProgressUpdate reads it for the countdown.
	 */
	public int getAdTotalDuration() {
		return mAdTotalDuration;
	}

	public void setAdTotalDuration(int mAdTotalDuration) {
		this.mAdTotalDuration = mAdTotalDuration;
	}

}
