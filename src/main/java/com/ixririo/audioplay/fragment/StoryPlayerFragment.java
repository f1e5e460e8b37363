/*
 * Shows and drives the full-screen player for the media item that the shared PlayController is
 * currently playing. It covers the transport buttons, a 0–1000 seek bar, a sleep timer, counters
 * for download, collect, praise, share and comment, and a pager of up to three pages: a cover
 * picture, an HTML description with an optional ad, and a page ad. Playback callbacks from the
 * controller arrive in onProgressChanged, onPlayStateChanged and onPlayStoryChanged, which refresh
 * the views; user taps go back to the controller or to StoryOperateUtils, which reports completion
 * through actionFinish. The view is built in onCreateView, refreshed in onResume, and its
 * listeners, receiver and auto-advance executor are released in onDestroyView. Paid items are
 * capped by PayManager's free seconds: every progress path pauses playback and opens the pay
 * dialog once the position reaches that limit.
 */
package com.ixririo.audioplay.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.advertisement.manager.AdvertiseLoadManager;
import com.jh.advertisement.manager.AdvertiseOperateManager;
import com.jh.advertisement.manager.IAdvertiseLoadResult;
import com.jh.advertisement.view.AdsCommonView;
import com.jh.advertisement.view.AdsViewForIndieApp;
import com.jh.app.util.BaseToast;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.app.application.AppSystem;
import com.jh.common.cache.FileCache;
import com.jh.common.collect.BaseCollectFragment;
import com.jh.common.download.DownloadListener;
import com.jh.common.download.DownloadService;
import com.jh.common.hardware.HardwareInfo;
import com.jh.common.share.ShareView;
import com.jh.normalwebcomponent.NormalWebActivity;
import com.jh.paymentcomponentinterface.model.CusTomTable;
import com.jh.publicshareinterface.interfaces.IshareView;
import com.jh.util.LogUtil;
import com.ixririo.audioplay.activity.AudioPlayActivity;
import com.ixririo.audioplay.playcontrol.PlayController;
import com.ixririo.audioplay.view.wheel.ArrayWheelAdapter;
import com.ixririo.audioplay.view.wheel.WheelView;
import com.ixririo.publiccomponent.comment.activity.CommentActivity;
import com.ixririo.publiccomponent.comment.entity.CollectShareInfoTask;
import com.ixririo.publiccomponent.comment.entity.ShareInfoDTO;
import com.ixririo.publiccomponent.db.DownloadDataObserver;
import com.ixririo.publiccomponent.db.ImageDBService;
import com.ixririo.publiccomponent.db.StoryDBService;
import com.ixririo.publiccomponent.entity.MediaDTO;
import com.ixririo.publiccomponent.filetransfer.DownloadStoryDTO;
import com.ixririo.publiccomponent.pay.control.PayManager;
import com.ixririo.publiccomponent.photoload.PhotoManager;
import com.ixririo.publiccomponent.refreshable.NetValidDialog;
import com.ixririo.publiccomponent.rightsmanage.CategoryEncryptedDialog;
import com.ixririo.publiccomponent.usermanage.UserInfo;
import com.ixririo.publiccomponent.usermanage.UserManager;
import com.ixririo.publiccomponent.util.Constants;
import com.ixririo.publiccomponent.util.FileServicerType;
import com.ixririo.publiccomponent.util.LogUtils;
import com.ixririo.publiccomponent.util.MediaOperateType;
import com.ixririo.publiccomponent.util.NetworkUtils;
import com.ixririo.publiccomponent.util.StoryOperateUtils;
import com.ixririo.publiccomponent.util.StoryUtil;
import com.ixririo.publiccomponent.util.ThemeUtil;
import com.ixririo.publiccomponent.util.UrlHelpers;
import com.ixririo.publiccomponent.view.ShareDialog;
import com.ixririo.publiccomponent.view.StoryReportDialog;
import com.jinhe.publicAdvertisementInterface.bean.AdvertiseResponseDTO;
import com.jinhe.publicAdvertisementInterface.interfaces.AdvertiseClick;
import com.jinhe.publicAdvertisementInterface.interfaces.AdvertiseShow;
import com.pelmedor.audioplayinterface.constants.PlayControlType;
import com.pelmedor.audioplayinterface.constants.PlayMode;
import com.pelmedor.audioplayinterface.constants.PlayState;
import com.pelmedor.audioplayinterface.listener.OnPlayStateListener;
import com.pelmedor.commonlib.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Acts as its own click, seek-bar, play-state and story-action listener, so the controller, the
 * views and StoryOperateUtils all call back into the one instance that also owns the pager, ad and
 * timer state.
 */
public class StoryPlayerFragment extends BaseCollectFragment implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, OnPlayStateListener, StoryOperateUtils.StoryActionCallback {

    /**
     * Labels for the timer type wheel; the index picked on the wheel is compared against
     * TYPE_COUNT and TYPE_MINUTE, so the order here must match those constants.
     */
    private static String[] TYPES = {"个", "分钟"};
    private static final int TYPE_COUNT = 0;
    private static final int TYPE_MINUTE = 1;
    /**
     * Seek-bar resolution: progress runs from 0 to 1000, and a playback position in milliseconds
     * maps to it as position * 1000 / duration.
     */
    private static final int MAX_SEEKBAR_LENGTH = 1000;
    /**
     * Largest value on the timer wheel; the wheel holds 0 plus 1..60, and setTimer accepts only
     * values in that range.
     */
    private static final int MAX_MINUTE = 60;
    /**
     * Ad type passed to the description-ad load, browse, fill and click calls so they all refer to
     * the same ad slot.
     */
    private static final int WORD_AD_TYPE = 16;
    /**
     * Defaults that onCreate replaces with the real screen size; the cover thumbnail URL is
     * requested at these dimensions.
     */
    private int WIDTH_SIZE = 700;
    private int HIGHT_SIZE = 980;
    /**
     * Readiness flags for the share dialog, each 0 or 1: one marks the share image as ready and
     * the other marks the share URL as ready. showShareDialog opens the dialog only when both are
     * 1, then resets them.
     */
    private int loadImgStatus = 0;
    private int loadShortUrlStatus = 0;
    /**
     * Story ids whose play has already been reported, so the statistic call made between the 5th
     * and 6th second happens at most once per story while this fragment lives.
     */
    private HashMap<String, Boolean> storyids = new HashMap<>();
    private TextView mReportTV;
    private StoryReportDialog mReportDialog;
    private PlayController mPlayController;
    private ImageView timer, mCtrlPrevious, mCtrlPausePlay, mCtrlNext;// 按钮们
    private ImageView mModeView;
    private ImageView imagDownload;// 下载按钮
    private ImageView imageCollect;// 收藏按钮
    private ImageView imagePraise;// 赞按钮
    private ImageView imageShared;// 分享按钮
    private ImageView imageComment;// 评论按钮
    private LinearLayout businessLayout;
    private TextView mDownloadView;
    private TextView mCollectView;
    private TextView mPraiseView;
    private TextView mShareTextView;
    private TextView mCommentView;
    private TextView mPlayTime, mTotalTime;
    private SeekBar mSeekBar;
    /**
     * True while the user drags the seek bar; playback progress updates are ignored then so they
     * do not pull the thumb away from the finger.
     */
    private boolean isTracking;
    private MediaDTO mStory;
    private Dialog mTimerPicker;
    private WheelView mValue, mType;
    /**
     * Track length in milliseconds from the latest playback progress callback; it stays 0 until
     * the first callback, which makes seek positions 0.
     */
    private long duration;
    /**
     * Root view inflated in onCreateView; the handler and the share-count callback refresh through
     * it.
     */
    private View view;
    //文章处理
    private ViewPager viewPager;
    private LinearLayout mPointGroup;
    /**
     * Pages shown by the pager, in order: an optional cover page, the description page, then a
     * page ad once it loads. The adapter reads this list directly, so any change must be followed
     * by notifyDataSetChanged.
     */
    private List<View> pagerList;
    private LayoutInflater pagerInflater;
    private ViewPagerAdapter adapter;
    /**
     * Always three indicator dots once created; only the first min(pages, 3) are visible.
     */
    private ImageView[] imagePoints;
    //ad
    protected boolean isLoadADSuccess;//是否加载广告成功
    private boolean hasViewAD;//是否显示过首页广告，只显示一次。
    private boolean hasViewWordAD;//是否显示过文章广告
    private boolean loadWordADSuccess;//是否加载文章广告成功
    private boolean isAddStoryDes;//是否已经加入了文章描述
    /**
     * Page ad appended as the last pager page after it reports it exists; rebuilt for every story.
     */
    private AdsCommonView adsViewInPage; // 首页广告
    /**
     * Ad view inside the description page; it is looked up again in each freshly inflated
     * description layout.
     */
    private AdsViewForIndieApp adsViewInDes; //描述的广告
    /**
     * Result of the last description-ad load, reused when the ad is recorded as browsed.
     */
    private List<AdvertiseResponseDTO> advertiseInfos;
    //viewpager
    private GestureDetector detector;
    /**
     * Index of the selected pager page, updated on every page change.
     */
    protected int currentIndex;
    private ImageView imagePicture;//图片显示
    /**
     * WebView of the current description page; replaced each time the pager data is rebuilt, and
     * auto-advance reads it only through the gesture listener.
     */
    private WebView webLyric;//文字显示
    private TextView mErrorText;
    /**
     * Container of the transport controls; a single tap on a page or on the description toggles it
     * between visible and gone.
     */
    private LinearLayout btnPlayArea;
    /**
     * Created on first use by getTimerSp or setTimerSp.
     */
    private SharedPreferences timerPreferences;
    private AdsCommonView.IAdsExistCallBack adsExistCallBack;//广告加载回调MVP
    private IAdvertiseLoadResult advertiseLoadResult;//广告加载回调，word
    private AdvertiseShow advertiseShow;
    private AdvertiseClick advertiseClick;
    //缓存数据库
    private ImageDBService dbService;
    private DownloadDataObserver downLoadData;
    private StoryDBService sDBService;
    private ProgressDialog progressDialog;//加载提示
    private ShareDialog shareDialog;
    /**
     * Created once and reused for every share-image download.
     */
    private DownloadListener picDownloadListener;


    private LinearLayout llDownload;
    private LinearLayout llCollect;
    private LinearLayout llPraise;
    private LinearLayout llShared;
    private LinearLayout llComment;
    private Bitmap storyCover;

    /**
     * SharedPreferences key of the flag recording whether a sleep timer is set; kept in the
     * default preferences so the flag outlives this fragment.
     */
    public static final String HAS_TIMER = "has_timer";

    /**
     * Runs on the main thread, so the broadcast receiver and the previous/next buttons can request
     * a full refresh with message 1 instead of touching views directly.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                updateView(view);
            }
        }
    };

    /**
     * Grabs the shared controller and the real screen size before any view exists; onCreateView
     * needs the controller at once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPlayController = PlayController.getInstance();
        HIGHT_SIZE = new HardwareInfo(getActivity()).getScreenHeight();
        WIDTH_SIZE = new HardwareInfo(getActivity()).getScreenWidth();
        sDBService = new StoryDBService(getActivity());
    }

    /**
     * Registers for play-state callbacks first so no change is missed between reading the current
     * media and building the views. The stored timer flag is checked before initView because
     * initView draws the timer icon from it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mPlayController.registPlayStateListener(this);// 注册监听
        mStory = mPlayController.getCurrentPlayMedia();
        if (downLoadData == null)
            downLoadData = DownloadDataObserver.getInst(getActivity());
        view = inflater.inflate(R.layout.fragment_story_player, null);
        // A stored flag with a controller type of PLAY_NULL means the timer ran out while this
        // screen was closed, so the flag is cleared to keep the icon in step.
        if (getTimerSp() && mPlayController.getPlayControlType() == PlayControlType.PLAY_NULL) {
            setTimerSp(false);// 界面关闭期间定时已结束
        }
        initView(view);
        updateView(view);
        // Reattaches the timeout listener when a timer is still running, so the icon and play
        // button reset when it fires.
        if (getTimerSp()) {
            setTimerListener();
        }
        // Starts each new view on the first page and advances pages every 5 seconds until the user
        // touches or scrolls.
        setViewPagerFirstPage();
        setViewpagerAutoPlay(5);
        // Every broadcast this receiver gets leads to a full updateView on the main thread through
        // mHandler. It is registered on the application context and unregistered in onDestroyView.
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LogUtils.getInst().logI("PlayStateChange", "我已经收到广播了");
                mHandler.sendEmptyMessage(1);
            }
        };
        IntentFilter filter = new IntentFilter();
        LocalBroadcastManager.getInstance(AppSystem.getInstance().getContext())
                .registerReceiver(mBroadcastReceiver, filter);
        return view;
    }

    /**
     * Only ever disables controls, never enables them, so callers must first set the enabled state
     * (as updateReviewRegion does) and call this last for payment rights to win.
     */
    private void setAuthorStatus() {
        // 下载，收藏，赞 等的操作权限
        final boolean hasOperateAuthor = PayManager.getInstance().hasOperateAuthor(
                mStory.getCategoryId(), mStory.getId());
        if (!hasOperateAuthor) {
            imagDownload.setImageResource(R.drawable.download_selected);
            llDownload.setEnabled(false);
            imageCollect.setImageResource(R.drawable.collect_selected);
            llCollect.setEnabled(false);
            imagePraise.setImageResource(R.drawable.praise_selected);
            llPraise.setEnabled(false);
        }

        // 分享权限
        final boolean hasShareAuthor = PayManager.getInstance().hasShareAuthor(mStory.getId());
        if (!hasShareAuthor) {
            imageShared.setImageResource(R.drawable.share_select);
            llShared.setEnabled(false);
        }
    }

    /**
     * Posts the jump 100 ms later on the pager's thread instead of setting the page at once.
     */
    private void setViewPagerFirstPage() {
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(0);
            }
        }, 100);
    }

    private ScheduledFuture<?> scheduleAtFixedRate;
    private ScheduledExecutorService autoPlayExecutor;

    /**
     * Schedules at most one repeating task: while a schedule is pending, later calls do nothing,
     * so calling it on every story change does not stack timers. The task runs on the executor
     * thread and therefore posts the page change to the ViewPager. The next index wraps with a
     * modulo, e.g. with 3 pages the step from page 2 goes to (2 + 1) % 3 = 0. pagerList always
     * holds at least one page, because updateViewPagerData adds the cover page whenever there is
     * no description.
     */
    private void setViewpagerAutoPlay(int time) {
        if (scheduleAtFixedRate == null) {
            if (autoPlayExecutor == null) {
                autoPlayExecutor = Executors.newSingleThreadScheduledExecutor();
            }
            scheduleAtFixedRate = autoPlayExecutor
                    .scheduleAtFixedRate(new Runnable() {
                                             @Override
                                             public void run() {
                                                 viewPager.postDelayed(new Runnable() {
                                                     @Override
                                                     public void run() {
                                                         viewPager.setCurrentItem(
                                                                 (viewPager.getCurrentItem() + 1)
                                                                         % pagerList.size(), true);
                                                     }
                                                 }, 100);

                                             }
                                         },
                            time, time,
                            TimeUnit.SECONDS);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Re-reads the current media because it may have changed while the screen was hidden, then
     * redraws counters and rights and restores the controls that a tap may have hidden.
     */
    @Override
    public void onResume() {
        super.onResume();
        //获取最新的播放信息
        mStory = mPlayController.getCurrentPlayMedia();
        updateNumView(view);
        updateReviewRegion(getView());
        btnPlayArea.setVisibility(View.VISIBLE);
        if (mStory != null) {
            // 初始化显示进度条
            int progress = mPlayController.getCurrentPlayProgress();
            final int duration = mPlayController.getCurStoryDuration();
            if (duration != 0) {
                MediaDTO dto = PlayController.getInstance().getCurrentPlayMedia();
                if (dto != null) {
                    int controlPos = PayManager.getInstance().getFreeSecondes(
                            dto.getCategoryId(), dto.getId());
                    // Example: a limit of 30 s and progress 31500 ms gives 31 >= 30, so a playing
                    // track is paused, the pay dialog opens and the bar is pinned at the limit.
                    // With duration 120000 ms, that is 30 * 1000 * 1000 / 120000 = 250 out of
                    // 1000. If playback is already paused, nothing on the bar changes here.
                    if (controlPos != -1 && controlPos <= (progress / 1000)) {
                        PlayState playState = mPlayController.getPlayState();
                        if (playState == PlayState.Playing) {
                            mPlayController.pausePlay(false);
                            PayManager.getInstance().showPayDialog(
                                    getActivity(),
                                    dto.getId(),
                                    dto.getCategoryId(),
                                    dto.getName(),
                                    dto.getCoverUrl(),
                                    true, false);
                            mSeekBar.setProgress(controlPos * 1000 * 1000 / duration);
                            mPlayTime.setText(formatTime(controlPos * 1000));
                        }
                    } else {
                        // Normal case: e.g. progress 45000 ms of 180000 ms gives 1000 * 45000 /
                        // 180000 = 250.
                        mSeekBar.setProgress(1000 * progress / duration);
                        mPlayTime.setText(formatTime(progress));
                    }
                } else {
                    mSeekBar.setProgress(1000 * progress / duration);
                    mPlayTime.setText(formatTime(progress));
                }
                mTotalTime.setText(formatTime(duration));
            }

        }
    }


    /**
     * Stops auto-advance and shuts down its executor, then detaches the timer and play-state
     * listeners and the receiver. The controller is a shared singleton, so leaving them attached
     * would keep calling into a dead view.
     */
    @Override
    public void onDestroyView() {
        if (scheduleAtFixedRate != null) {
            scheduleAtFixedRate.cancel(true);
            scheduleAtFixedRate = null;
        }
        if (autoPlayExecutor != null) {
            autoPlayExecutor.shutdownNow();
            autoPlayExecutor = null;
        }
        mPlayController.setTimerChangeListener(null);
        mPlayController.unRegistPlayStateListener(this);// 取消监听
        LogUtils.getInst().logI("PlayStateChange", "广播已经注销了");
        LocalBroadcastManager.getInstance(AppSystem.getInstance().getContext())
                .unregisterReceiver(mBroadcastReceiver);
        super.onDestroyView();
    }

    /**
     * Looks up every control, applies the first enabled/disabled state of the action buttons, then
     * builds the pager pages and wires the pager listeners. It ends with updateReviewRegion, which
     * applies the full rights rules over the first pass.
     */
    private void initView(final View view) {
        // Error label inflated on its own; each new description WebView gets it as a full-size
        // child.
        mErrorText = (TextView) LayoutInflater.from(getActivity()).inflate(
                R.layout.error_text, null);
        mModeView = (ImageView) view.findViewById(R.id.play_mode);
        mCtrlPrevious = (ImageView) view.findViewById(R.id.ctrl_previous);
        mCtrlPausePlay = (ImageView) view.findViewById(R.id.ctrl_pause_play);
        mCtrlNext = (ImageView) view.findViewById(R.id.ctrl_next);
        timer = (ImageView) view.findViewById(R.id.timer);
        imagDownload = (ImageView) view.findViewById(R.id.iv_download);
        imageCollect = (ImageView) view.findViewById(R.id.iv_collect);
        imagePraise = (ImageView) view.findViewById(R.id.iv_praise);
        imageShared = (ImageView) view.findViewById(R.id.iv_share);
        imageComment = (ImageView) view.findViewById(R.id.iv_comment);
        businessLayout = (LinearLayout) view.findViewById(R.id.audioplaybusinesslayout);
        mDownloadView = (TextView) view.findViewById(R.id.tv_download);
        mCollectView = (TextView) view.findViewById(R.id.tv_collect);
        mPraiseView = (TextView) view.findViewById(R.id.tv_praise);
        mShareTextView = (TextView) view.findViewById(R.id.tv_share);
        mCommentView = (TextView) view.findViewById(R.id.tv_comment);
        mPlayTime = (TextView) view.findViewById(R.id.playtime);
        mTotalTime = (TextView) view.findViewById(R.id.totaltime);

        llDownload = (LinearLayout) view.findViewById(R.id.ll_download);
        llCollect = (LinearLayout) view.findViewById(R.id.ll_collect);
        llPraise = (LinearLayout) view.findViewById(R.id.ll_praise);
        llShared = (LinearLayout) view.findViewById(R.id.ll_share);
        llComment = (LinearLayout) view.findViewById(R.id.ll_comment);

        llDownload.setOnClickListener(this);
        llCollect.setOnClickListener(this);
        llPraise.setOnClickListener(this);
        llShared.setOnClickListener(this);
        llComment.setOnClickListener(this);

        // Actions start enabled only for a story with an id that does not start with "ITOLD_" and
        // whose status is 1; anything else gets the disabled look.
        if (mStory != null
                && !TextUtils.isEmpty(mStory.getId())
                && !mStory.getId().startsWith("ITOLD_") && mStory.getStatus() == 1) {
            initStoryOperateStatus(true);
            if (downLoadData.isDownLoad(mStory.getId())) {
                imagDownload.setImageResource(R.drawable.download_selected);
            } else {
                imagDownload.setImageResource(R.drawable.download_selected);
            }

            if (mStory.isHasCollected()) {
                imageCollect.setImageResource(R.drawable.collect_selected);
            } else {
                imageCollect.setImageResource(ThemeUtil.getInstance().getDrawableResId(getActivity(), "collect_normal"));
            }
            if (mStory.isHasPraised()) {
                imagePraise.setImageResource(R.drawable.praise_selected);
            } else {
                imagePraise.setImageResource(ThemeUtil.getInstance().getDrawableResId(getActivity(), "praise_normal"));
            }

        } else {
            initStoryOperateStatus(false);
        }

        mSeekBar = (SeekBar) view.findViewById(R.id.seeker);

        // Fixes the bar range at 0..1000 so all progress maths can use the same scale.
        mSeekBar.setMax(MAX_SEEKBAR_LENGTH);
        mSeekBar.setProgress(0);
        mSeekBar.setOnSeekBarChangeListener(this);

        // The timer icon reflects the stored flag, not the controller, so it matches what the
        // timer dialog will preselect.
        boolean hasTimer = getTimerSp();
        if (hasTimer) {
            timer.setImageResource(com.ixririo.audioplay.util.ThemeUtil.getInstance()
                    .getDrawableResId(getActivity(), "timing_selected"));
        } else {
            timer.setImageResource(R.drawable.time_selector);
        }

        timer.setOnClickListener(this);
        mCtrlPrevious.setOnClickListener(this);
        mCtrlNext.setOnClickListener(this);
        mCtrlPausePlay.setOnClickListener(this);
        mModeView.setOnClickListener(this);
        btnPlayArea = (LinearLayout) view.findViewById(R.id.btn_play_area);
        //viewpager 数据加载
        viewPager = (ViewPager) view.findViewById(R.id.content_viewpager);
        mPointGroup = (LinearLayout) view.findViewById(R.id.point_group);
        // The list must exist before updateViewPagerData fills it, and the adapter is created
        // afterwards so its first count is already correct.
        pagerList = new ArrayList<View>();
        pagerInflater = LayoutInflater.from(getActivity());
        updateViewPagerData(true);
        adapter = new ViewPagerAdapter();
        viewPager.setAdapter(adapter);

        //viewPager 监听
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Marks the page as current, shows the page ad only the first time its page is
            // reached, and records the description ad as browsed only once, on page 1, after it
            // loaded. It then highlights the dot that matches the page.
            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                View view = pagerList.get(position);
                if (view instanceof AdsCommonView && !hasViewAD) {

                    hasViewAD = true;//展示过首页广告，不再更新。
                    ((AdsCommonView) view).showAdvertise();
                }
                if (loadWordADSuccess && position == 1 && !hasViewWordAD) {
                    hasViewWordAD = true;

                    AdvertiseOperateManager.getInstance().browseAdvertise(AppSystem.getInstance().getContext(),
                            advertiseInfos, WORD_AD_TYPE);
                }

                // Only three dots exist, so positions beyond 2 light no dot.
                int number = pagerList.size() > 3 ? 3 : pagerList.size();
                for (int i = 0; i < number; i++) {
                    if (i == position) {
                        imagePoints[i].setBackgroundResource(com.ixririo.audioplay.util.ThemeUtil.getInstance()
                                .getDrawableResId(getActivity(), "point_selected"));
                    } else {
                        imagePoints[i].setBackgroundResource(R.drawable.point_normal);
                    }
                }

            }

            @Override
            public void onPageScrolled(int position, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // Any touch on the pager cancels auto-advance for good; only setViewpagerAutoPlay, which
        // runs again on a story change, restarts it. Returning false lets the pager still handle
        // the swipe.
        viewPager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (scheduleAtFixedRate != null) {
                    scheduleAtFixedRate.cancel(true);
                    scheduleAtFixedRate = null;
                }
                return false;
            }
        });
        updateReviewRegion(view);
    }

    /**
     * True when the pager gets a cover page at index 0. That happens when there is a cached cover,
     * a cover URL, no HTML description, or no story at all, so the pager is never empty.
     */
    private boolean isNeedShowCover = false;

    /**
     * 更新viewpager显示内容
     */
    private void updateViewPagerData(boolean isLoadAD) {
        // Ad flags are reset first, so results from an earlier story are not taken as current.
        loadWordADSuccess = false;
        isLoadADSuccess = false;
        pagerList.clear();
        isNeedShowCover = false;
        if (mStory != null) {
            // Decodes a cached cover into storyCover for stories with an "ITOLD_" id or without a
            // cover URL; it stays null otherwise.
            getStoryCover(mStory);
            if (storyCover != null) {
                //设置文章封面
                isNeedShowCover = true;
            } else if (!TextUtils.isEmpty(mStory.getCoverUrl())) {
                isNeedShowCover = true;
            } else {
                if (TextUtils.isEmpty(mStory.getHtml()))
                    isNeedShowCover = true;
            }
        } else {
            isNeedShowCover = true;
        }
        if (isNeedShowCover)
            pagerList.add(pagerInflater.inflate(R.layout.player_viewpager_picture, null));
        // The description layout is always inflated, even when no description page is added,
        // because the report link and the description ad view live in it and an ad may later bring
        // the page in.
        View inflate = pagerInflater.inflate(R.layout.player_viewpager_lyric, null);
        //举报
        mReportTV = (TextView) inflate.findViewById(R.id.report_imageview);
        mReportTV.setOnClickListener(this);
        // Underlines the report link by setting the paint flag directly.
        TextPaint mPaint = mReportTV.getPaint();
        mPaint.setFlags(Paint.UNDERLINE_TEXT_FLAG);
        if (mStory != null) {
            if (TextUtils.isEmpty(mStory.getHtml())) {
                isAddStoryDes = false;
            } else {
                // The description sits right after the cover when there is one, otherwise it is
                // the first page.
                if (isNeedShowCover)
                    pagerList.add(1, inflate);
                else
                    pagerList.add(inflate);
                isAddStoryDes = true;
                // mErrorText is attached to the previous WebView; removing that WebView's children
                // frees it so it can be added to the new one, since a view may have only one
                // parent.
                if (webLyric != null) {
                    webLyric.removeAllViews();
                }
                webLyric = (WebView) inflate.findViewById(R.id.web_player_lyric);
                webLyric.getSettings().setDefaultTextEncodingName("utf-8");

                webLyric.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
                webLyric.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                // A colour of 0 is fully transparent, so the page background shows through the
                // description.
                webLyric.setBackgroundColor(0);
                webLyric.addView(mErrorText, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // JavaScript is needed for the script injected in onPageFinished, which calls the
                // "imagelistener" bridge.
                webLyric.getSettings().setJavaScriptEnabled(true);//支持js
                // The Java bridge is registered only on API 17 and above; on older versions the
                // injected script finds no imagelistener object.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    webLyric.addJavascriptInterface(new JavascriptInterface(
                            getActivity()), "imagelistener");
                }
                // After the description loads, a script calls collImageSrc for every img and
                // collAHref for every a. It then replaces their onclick so images go to openImage
                // and links go to openHref, and returnValue = false stops the WebView from
                // following the link itself.
                webLyric.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        // html加载完成之后，添加监听图片和链接点击的js函数
                        webLyric.loadUrl("javascript:(function(){"
                                + "var objs = document.getElementsByTagName(\"img\"); "
                                + "var aobjs = document.getElementsByTagName(\"a\"); "
                                + "for(var i=0;i<objs.length;i++)  "
                                + "{    "
                                + "window.imagelistener.collImageSrc(objs[i].src,objs[i].alt);    "
                                + "objs[i].onclick=function()  "
                                + "    {  "
                                + "        window.imagelistener.openImage(this.src,this.alt);  "
                                + "    }  " + "}" + "for(var i=0;i<aobjs.length;i++)  "
                                + "{    "
                                + "window.imagelistener.collAHref(aobjs[i].href);    "
                                + "aobjs[i].onclick=function()  "
                                + "    {  "
                                + "        window.imagelistener.openHref(this.href);  "
                                + "         window.event.returnValue = false;" + "  " + "    }  "
                                + "}" +

                                "})()");

                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view,
                                                            String url) {

                        return super.shouldOverrideUrlLoading(view, url);
                    }

                });

                // Wraps the story HTML in a div with a word-break style before loading it.
                StringBuffer bf = new StringBuffer();
                bf.append("<div style=\"wordbreak:breakall\">");
                bf.append(mStory.getHtml());
                bf.append("</div>");

                // Loads the markup directly with a null base URL, so relative links in the
                // description do not resolve against any site.
                webLyric.loadDataWithBaseURL(null, bf.toString(), "text/html", "UTF-8",
                        null);
                // Attaches the tap and scroll gesture handling to the new WebView.
                addViewPagerListener();
            }

        } else {
            isAddStoryDes = false;
        }
        //添加广告加载回调
        if (isLoadAD) {
            clearCallback();
            hasViewAD = false;
            hasViewWordAD = false;
            adsViewInDes = (AdsViewForIndieApp) inflate.findViewById(R.id.player_ad);
            loadWordAD();
            adsViewInPage = new AdsCommonView(getActivity());
            // Page ad type 9 is passed straight to the ad view.
            adsViewInPage.setAdsProType(9);//广告类型
            // Created once and shared by every page ad view; it appends the current adsViewInPage.
            // The size guard keeps at most three pages, matching the three dots, and stops a
            // repeated callback from adding the ad twice.
            if (adsExistCallBack == null) {
                adsExistCallBack = new AdsCommonView.IAdsExistCallBack() {
                    @Override
                    public void notifyAdsExist(int flag) {
                        if (pagerList.size() < 3) {
                            isLoadADSuccess = true;
                            pagerList.add(adsViewInPage);
                            initDot();
                            adapter.notifyDataSetChanged();
                        }

                    }
                };
            }
            adsViewInPage.setAdsExistCallBack(adsExistCallBack);
        }
        //广告详情显示回调
        if (isLoadAD) {
            // When the description ad actually shows but no description page exists (no HTML), the
            // description layout is inserted at index 1 with its WebView hidden, so the ad still
            // gets a page. Index 1 is right after the cover, which is always present when there is
            // no HTML.
            advertiseShow = new AdvertiseShow() {
                @Override
                public void advertiseShowing(RelativeLayout view, int size) {
                    adsViewInDes.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    if (!isAddStoryDes) {
                        inflate.findViewById(R.id.web_player_lyric).setVisibility(View.GONE); //加载广告，不显示描述
                        pagerList.add(1, inflate);
                        isAddStoryDes = true;
                        initDot();
                        adapter.notifyDataSetChanged();
                    }
                }
            };
            adsViewInDes.setAdvertiseShow(advertiseShow);
        }
        //详情广告，点击回调
        if (advertiseClick == null) {
            advertiseClick = new AdvertiseClick() {
                @Override
                public void advertiseOnClick(AdvertiseResponseDTO dto, int type) {
                    adsViewInDes.clickAdvertise(dto, WORD_AD_TYPE);
                }
            };
        }
        adsViewInDes.setAdvertiseClick(advertiseClick);
        //初始化广告
        adsViewInPage.setAdsTitleVisibility(View.INVISIBLE);

        // Redraws the dots for the page count just built.
        initDot();
    }

    /**
     * Detaches the callbacks from the previous story's ad views and drops them, so a late result
     * for the old story cannot add pages to the new list.
     */
    private void clearCallback() {
        if (adsViewInDes != null) {
            adsViewInDes.setAdvertiseShow(null);
            adsViewInDes = null;
        }

        if (adsViewInPage != null) {
            adsViewInPage.setAdsExistCallBack(null);
            adsViewInPage = null;
        }
    }

    /**
     * 加载文章广告
     */
    private void loadWordAD() {
        if (advertiseLoadResult == null) { //广告加载回调
            advertiseLoadResult = new IAdvertiseLoadResult() {
                @Override
                public void success(List<AdvertiseResponseDTO> advertiseInfos) {
                    StoryPlayerFragment.this.advertiseInfos = advertiseInfos;
                    if (advertiseInfos != null) {
                        loadWordADSuccess = true;
                        adsViewInDes.clearOldAdvertiseView();
                        adsViewInDes.FillDataByContentPage(advertiseInfos, WORD_AD_TYPE);//填充广告视图类型
                    }
                }

                @Override
                public void faild(String s) {
                    loadWordADSuccess = false;
                    LogUtils.getInst().logE("devlog", "广告加载失败");
                }
            };
        }
        AdvertiseLoadManager.loadAdvertiseInfos(getActivity(), WORD_AD_TYPE, 1, advertiseLoadResult);

    }

    /**
     * Creates the three dots on first use, or again if the dot container was emptied. It then
     * marks dot 0 as selected, shows as many dots as there are pages (capped at 3) and hides the
     * rest. Example: 2 pages shows dots 0 and 1 and hides dot 2; 4 pages shows all three.
     */
    private void initDot() {
        if (imagePoints == null) {
            initDotView();
        } else if (mPointGroup.getChildCount() == 0) {

            if (imagePoints.length > 0) {
                for (int i = 0; i < imagePoints.length; i++) {
                    imagePoints[i] = null;
                }
            }
            imagePoints = null;
            initDotView();
        }
        int number = 0;
        if (pagerList.size() > 3) {
            number = 3;
        } else {
            number = pagerList.size();
        }
        for (int i = 0; i < number; i++) {
            if (i == 0) {
                imagePoints[i].setBackgroundResource(com.ixririo.audioplay.util.ThemeUtil.getInstance()
                        .getDrawableResId(getActivity(), "point_selected"));
            } else {
                imagePoints[i].setBackgroundResource(R.drawable.point_normal);
            }
            imagePoints[i].setVisibility(View.VISIBLE);
        }
        for (int i = pagerList.size(); i < 3; i++) {
            imagePoints[i].setVisibility(View.GONE);
        }
    }

    /**
     * 初始化点的View
     */
    private void initDotView() {
        imagePoints = new ImageView[3];
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(30, 30);
        param.setMargins(5, 0, 5, 0);
        for (int i = 0; i < 3; i++) {
            ImageView iv = new ImageView(getActivity());
            iv.setLayoutParams(param);
            imagePoints[i] = iv;
            mPointGroup.addView(imagePoints[i]);
        }
    }

    /**
     * The detector is created once and reused, but the touch listener is set on each new
     * description WebView. Every gesture method returns false, so the WebView still scrolls and
     * handles clicks normally.
     */
    private void addViewPagerListener() {
        if (detector == null)
            detector = new GestureDetector(getActivity(), new GestureDetector.OnGestureListener() {

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // A single tap on the description toggles the transport controls, the same
                    // toggle the adapter uses for other pages.
                    if (btnPlayArea.isShown()) {
                        btnPlayArea.setVisibility(View.GONE);
                    } else {
                        btnPlayArea.setVisibility(View.VISIBLE);
                    }
                    return false;
                }

                @Override
                public void onShowPress(MotionEvent e) {
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                        float distanceX, float distanceY) {
                    LogUtils.getInst().logI("MVPScroll", "distanceY:" + distanceY);
                    // Vertical movement of more than 1 pixel in either direction means the user is
                    // reading, so auto-advance is cancelled.
                    if ((distanceY > 1 || distanceY < -1)
                            && scheduleAtFixedRate != null) {
                        scheduleAtFixedRate.cancel(true);
                        scheduleAtFixedRate = null;
                    }
                    return false;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2,
                                       float velocityX, float velocityY) {
                    return false;
                }

                @Override
                public boolean onDown(MotionEvent e) {
                    return false;
                }
            });

        webLyric.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return detector.onTouchEvent(event);
            }
        });
    }


    /**
     * 更新UI
     */
    private void updateView(View view) {
        boolean hasTimer = getTimerSp();
        if (hasTimer) {
            timer.setImageResource(com.ixririo.audioplay.util.ThemeUtil.getInstance()
                    .getDrawableResId(getActivity(), "timing_selected"));
        } else {
            timer.setImageResource(R.drawable.time_selector);
        }
        // 更新显示分类，新闻，播放信息
        if (mStory == null || view == null) {
            return;
        }
        // 更新评论分享等显示
        updateNumView(view);
        Activity activity = getActivity();
        // Skips the activity-bound work when the fragment is detached or its activity is
        // finishing.
        if (activity != null && !activity.isFinishing()) {
            // The title is pushed only when hosted by AudioPlayActivity; other hosts keep their
            // own title.
            if (activity instanceof AudioPlayActivity) {
                AudioPlayActivity playActivity = (AudioPlayActivity) activity;
                playActivity.setPageTitle(mStory.getName());
            }
            setupMode(mPlayController.getPlayMode(), false);
            setupPlayBtn(mPlayController.getPlayState());
            updateReviewRegion(view);
        }

    }

    //获取文章封面
    private void getStoryCover(MediaDTO story) {
        if (storyCover != null) {
            storyCover.recycle();
            storyCover = null;
        }
        if (story != null && story.getId() != null) {
            if (story.getId().startsWith("ITOLD_") || TextUtils.isEmpty(story.getCoverUrl())) {
                if (dbService == null)
                    dbService = new ImageDBService(getActivity());
                byte[] thumb = dbService.getImageCache(story.getId());
                if (thumb != null) {
                    storyCover = BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
                }
            }
        }
    }

    /**
     * Copies the five counters from mStory into their labels through StoryUtil's formatters.
     * Stories with the noOperate type keep whatever the labels already show.
     */
    private void updateNumView(View view) {
        // 播放信息更新完成时调用
        if (mStory == null || view == null) {
            return;
        }
        if (mStory.getOperateType().equals(MediaOperateType.noOperate)) {
            return;
        }
        mDownloadView.setText(StoryUtil.getDownloadCountStr(mStory
                .getDownloadCount()));
        mShareTextView.setText(StoryUtil.getShareCountStr(mStory.getShareCount()));
        mCollectView.setText(StoryUtil.getCollectCountStr(mStory.getCollectCount()));
        mPraiseView.setText(StoryUtil.getPraiseCountStr(mStory.getPraiseCount()));
        mCommentView.setText(StoryUtil.getCommentCountStr(mStory.getCommentCount()));
    }

    // 更新评论数等信息
    private void updateReviewRegion(View view) {
        if (mStory == null || view == null) {
            return;
        }
        if (mStory.getOperateType().equals(MediaOperateType.noOperate)) {
            return;
        }
        if (TextUtils.isEmpty(mStory.getId())) {
            return;
        }
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        boolean isCanOperate = true;
        // && binds tighter than ||, so actions are blocked for any "ITOLD_" id, or for a status
        // other than 1 unless the user is logged in and has the create-media permission.
        if (mStory.getId().startsWith("ITOLD_")
                || mStory.getStatus() != 1 && (userInfo == null || !userInfo.ismMVPCreateMediaPermission())) {
            isCanOperate = false;
        }
        if (!isCanOperate) { //不能互动，置为不可点状态
            initStoryOperateStatus(false);
        } else {
            initStoryOperateStatus(true);
            // The download button ends up disabled in every branch here; only the icon state is
            // kept consistent.
            if (!downLoadData.isDownLoad(mStory.getId())) {
                if (!TextUtils.isEmpty(mStory.getMediaUrl())) {
                    imagDownload.setImageResource(R.drawable.download_selected);
                    llDownload.setEnabled(false);
                } else {//下载资源出错时，不允许点击
                    imagDownload.setImageResource(R.drawable.download_selected);
                    llDownload.setEnabled(false);
                }
            } else {
                imagDownload.setImageResource(R.drawable.download_selected);//下载过，给个标识
                llDownload.setEnabled(false);
            }

            // Collect and praise are one-way: once done they are disabled, otherwise they are
            // enabled.
            if (mStory.isHasCollected()) {
                imageCollect.setImageResource(R.drawable.collect_selected);
                llCollect.setEnabled(false);
            } else {
                imageCollect.setImageResource(ThemeUtil.getInstance().getDrawableResId(getActivity(), "collect_normal"));
                llCollect.setEnabled(true);
            }
            if (mStory.isHasPraised()) {
                imagePraise.setImageResource(R.drawable.praise_selected);
                llPraise.setEnabled(false);
            } else {
                imagePraise.setImageResource(ThemeUtil.getInstance().getDrawableResId(getActivity(), "praise_normal"));
                llPraise.setEnabled(true);
            }
        }
        // An open status for the story's category disables sharing, even when the story itself
        // allows actions.
        final CategoryEncryptedDialog.CategoryEncryptedStatus categoryEncryptedStatus = CategoryEncryptedDialog.getInstance(getActivity())
                .getCategoryEncryptedStatus(mStory.getCategoryId());
        if (categoryEncryptedStatus == CategoryEncryptedDialog.CategoryEncryptedStatus.open) {
            imageShared.setImageResource(R.drawable.share_select);
            llShared.setEnabled(false);
        }
        updateNumView(view);
        setAuthorStatus();
    }

    /**
     * Puts every action button in one state: the themed normal icons and enabled when isAllOperate
     * is true, the selected icons and disabled when false. Download is always disabled here and
     * handled by the caller. mReportTV is null on the first call from initView because the pager
     * pages are built later, hence the null guard.
     */
    private void initStoryOperateStatus(boolean isAllOperate) {
        imagDownload.setImageResource(R.drawable.download_selected);
        llDownload.setEnabled(false);
        imageCollect.setImageResource(isAllOperate ? ThemeUtil.getInstance()
                .getDrawableResId(getActivity(), "collect_normal") : R.drawable.collect_selected);
        llCollect.setEnabled(isAllOperate);
        imagePraise.setImageResource(isAllOperate ? ThemeUtil.getInstance()
                .getDrawableResId(getActivity(), "praise_normal") : R.drawable.praise_selected);
        llPraise.setEnabled(isAllOperate);
        imageShared.setImageResource(isAllOperate ? ThemeUtil.getInstance()
                .getDrawableResId(getActivity(), "share") : R.drawable.share_select);
        llShared.setEnabled(isAllOperate);
        imageComment.setImageResource(isAllOperate ? ThemeUtil.getInstance()
                .getDrawableResId(getActivity(), "comment") : R.drawable.comment_select);
        llComment.setEnabled(isAllOperate);

        if (mReportTV != null) {
            if (isAllOperate) {
                mReportTV.setVisibility(View.VISIBLE);
            } else {
                mReportTV.setVisibility(View.GONE);
            }
        }
    }

    // 设置播放按钮状态
    private void setupPlayBtn(PlayState state) {
        if (state == PlayState.Playing) {
            mCtrlPausePlay.setImageResource(ThemeUtil.getInstance().getDrawableResId(getActivity(), "pause_play_selector"));
        } else {
            mCtrlPausePlay.setImageResource(ThemeUtil.getInstance().getDrawableResId(getActivity(), "play_song_selector"));
        }
    }

    // 设置播放模式按钮
    private void setupMode(PlayMode mode, boolean show) {
        int res = 0;
        if (mode == PlayMode.ListCycle) {
            res = R.string.play_mode_list;
            mModeView.setImageResource(R.drawable.loop);
        } else if (mode == PlayMode.Random) {
            res = R.string.play_mode_random;
            mModeView.setImageResource(R.drawable.shuffle);
        } else if (mode == PlayMode.Repeat) {
            res = R.string.play_mode_repeat;
            mModeView.setImageResource(R.drawable.single_cycle);
        }
        if (show) {
            Toast.makeText(getActivity(), res, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Routes every click in the screen by view id. Praise, collect and download update mStory
     * optimistically before the server answers; actionFinish later reconciles the display.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ctrl_pause_play) {
            // 播放/暂停
            if (mPlayController.getPlayState() == PlayState.Playing) {
                mPlayController.pausePlay(false);// 暂停
                Intent intent = new Intent("notifytion_play_action");
                getActivity().sendBroadcast(intent);

            } else {
                mPlayController.resumePlay(false);// 恢复播放
                Intent intent = new Intent("notifytion_play_action");
                getActivity().sendBroadcast(intent);
            }
        } else if (v.getId() == R.id.ctrl_previous) {
            // 上一首
            mStory = mPlayController.previousMedia();
            mHandler.sendEmptyMessage(1);
        } else if (v.getId() == R.id.ctrl_next) {
            // 下一首
            mStory = mPlayController.nextMedia(true);
            mHandler.sendEmptyMessage(1);
        } else if (v.getId() == R.id.play_mode) {
            // 播放模式
            PlayMode mode = mPlayController.changeMode();
            setupMode(mode, true);
        } else if (v.getId() == R.id.ll_praise) {
            // 点赞
            if (!NetworkUtils.isNetworkAvaliable(getActivity())) {
                Toast.makeText(getActivity(), getString(R.string.errcode_network_unavailable), Toast.LENGTH_SHORT).show();
                return;
            }
            if (mStory != null) {
                // The pre-tap flag and count are passed to the helper, then the local copy is
                // marked praised and incremented so the button disables at once.
                StoryOperateUtils.likedStory(getActivity(), mStory.getId(), mStory.isHasPraised(), mStory.getPraiseCount(), this);
                mStory.setHasPraised(true);
                mStory.setPraiseCount(mStory.getPraiseCount() + 1);
                updateReviewRegion(this.getView());
            }

        } else if (v.getId() == R.id.ll_collect) {
            // 收藏
            if (!NetworkUtils.isNetworkAvaliable(getActivity())) {
                Toast.makeText(getActivity(), getString(R.string.errcode_network_unavailable), Toast.LENGTH_SHORT).show();
                return;
            }
            if (mStory != null) {
                StoryOperateUtils.favoriteStory(getActivity(), mStory.getId(), mStory.isHasCollected(), mStory.getCollectCount(), this);
                mStory.setHasCollected(true);
                mStory.setCollectCount(mStory.getCollectCount() + 1);
                updateReviewRegion(this.getView());
            }
        } else if (v.getId() == R.id.ll_download) {
            // 下载
            NetValidDialog.netValid(getActivity(), "download_story", new NetValidDialog.NetValid() {

                @Override
                public void netValid(String type, boolean isValid) {
                    if ("download_story".equals(type) && isValid) {
                        DownloadStoryDTO ddto = new DownloadStoryDTO();
                        ddto.setId(mStory.getId());
                        ddto.setMediaType(StoryUtil.MediaType.audio.value());
                        ddto.setMediaUrl(mStory.getMediaUrl());
                        StoryOperateUtils.downloadStory(getActivity(), ddto, mStory.getDownloadCount(), StoryPlayerFragment.this);
                        // The count is raised before the download finishes; actionFinish lowers it
                        // again if the download fails.
                        mStory.setDownloadCount(mStory.getDownloadCount() + 1);
                        updateReviewRegion(StoryPlayerFragment.this.getView());
                    }
                }
            });
        } else if (v.getId() == R.id.ll_share) {
            // 分享
            if (!NetworkUtils.isNetworkAvaliable(getActivity())) {
                Toast.makeText(getActivity(), getString(R.string.errcode_network_unavailable), Toast.LENGTH_SHORT).show();
                return;
            }
            shareStory();
        } else if (v.getId() == R.id.ll_comment) {
            // 评论
            Intent intent = new Intent(getActivity(), CommentActivity.class);
            // The comment screen gets only the story id, under the "storyId" extra.
            intent.putExtra("storyId", mStory.getId());
            startActivity(intent);
        } else if (v.getId() == R.id.timer) {
            showPickerDialog();
        } else if (v.getId() == R.id.report_imageview) {
            showReportDialog();
        }
    }

    /**
     * 分享文章
     */
    private void shareStory() {
        if (!NetworkUtils.isNetworkAvaliable(getActivity())) {
            Toast.makeText(getActivity(), getString(R.string.errcode_network_unavailable), Toast.LENGTH_SHORT).show();
            return;
        }
        if (shareDialog == null) {
            shareDialog = new ShareDialog(getActivity());
        }
        // Checks how many installed apps can receive the share before any network work is started.
        boolean support = shareDialog.checkSupportShare(); //检查手机支持分享的应用数量
        if (!support) {//本地没有支持分享的平台，弹出提示
            BaseToast.getInstance(getActivity(), getString(R.string.share_local_not_support)).show();
            return;
        }
        if (mStory == null) {
            LogUtil.newInstance(getActivity()).info(getString(R.string.share_error));
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.share_info_get));
        }
        progressDialog.show();
        String shareImageUrl = null;
        if (mStory.getCoverUrl() != null) {
            shareImageUrl = UrlHelpers.getThumbImageUrl(mStory.getCoverUrl(), FileServicerType.mvpPic);
        }
        if (!TextUtils.isEmpty(shareImageUrl) && shareImageUrl.startsWith("http://")) {
            String loc = FileCache.getInstance(getActivity()).getLocalFileAbsoluteName(
                    shareImageUrl, FileCache.FileEnum.IMAGE);
            File imagefile = new File(loc);
            if (imagefile != null && imagefile.exists() && imagefile.length() > 0) {//图片已经被缓存
                loadImgStatus = 1;
                showShareDialog(progressDialog, shareDialog);
            } else {
                if (picDownloadListener == null) {
                    // A failed download is treated like success, so the share dialog still opens,
                    // just without the cached image.
                    picDownloadListener = new DownloadListener() {

                        @Override
                        public void success(String url, String localurl) {
                            loadImgStatus = 1;
                            showShareDialog(progressDialog, shareDialog);
                        }

                        @Override
                        public void setDownloadedSize(float downSize) {
                        }

                        @Override
                        public void setDownAllSize(float allSize) {
                        }

                        @Override
                        public void failed(String url, Exception e) {
                            success(url, null);
                        }
                    };
                }
                DownloadService.getInstance().executeDownloadTask(shareImageUrl,
                        loc, picDownloadListener);
            }
        } else {
            loadImgStatus = 1;
            showShareDialog(progressDialog, shareDialog);
        }
        final String appid = AppSystem.getInstance().getAppId();
        final String storyId = mStory.getId();
        String longUrl;
        // One package name gets a fixed share host; every other package builds the link from
        // Constants.HTTP_BASE. Both links carry the story id and app id.
        if (AppSystem.getInstance().getPackageName().equals("com.jh.bbstory")) {
            longUrl = "http://share-host.example//Story/GetShared?svid="
                    + storyId + "&appId=" + appid;
        } else {
            longUrl = Constants.HTTP_BASE + "/Story/GetShared?" + "svid=" + storyId
                    + "&appId=" + appid;
        }
        // dealShare runs synchronously with the long link, which is used as the shared URL and
        // marks the URL half as ready.
        dealShare(longUrl, storyId);

        // When the share view asks for text for a short URL, the same message format as the share
        // content is built around it.
        shareDialog.setGetShortUrlContent(new IshareView.IShareShortUrlContent() {

            @Override
            public String getShareShortUrlContent(String shortUrl, String imageUrl,
                                                  String shareTitle, String shareContent, String shareMessage,
                                                  String shareAppName, int shareAppId) {
                System.out.println("--shorturlbbs:" + shortUrl);
                StringBuffer bf = orgShareContent(shortUrl, shareTitle, shareAppName);
                return bf.toString();
            }
        });
    }

    /**
     * Sets the share content only if storyId still matches the current story, so a story change in
     * between does not share the wrong item. A null URL becomes an empty string.
     */
    private void dealShare(String shortUrl, String storyId) {
        if (mStory.getId().equals(storyId)) {
            String sUrl = shortUrl;
            if (sUrl == null) {
                sUrl = "";
            }
            final String shareWebPageUrl = sUrl;
            final String shareTitle = mStory.getName();
            String shareImageUrl = UrlHelpers.getThumbImageUrl(mStory.getCoverUrl(), FileServicerType.mvpPic);
            final String shareAppname = getResources().getString(R.string.app_name);
            StringBuffer bf = orgShareContent(shareWebPageUrl, shareTitle, shareAppname);
            shareDialog.setShareContent(
                    shareWebPageUrl,
                    shareTitle,
                    bf.toString(),
                    shareImageUrl,
                    null,
                    shareAppname, new ShareView.shareResult() {
                        @Override
                        public void success(String appname) {
                            // A completed share is reported to the server and closes the dialog; a
                            // failure only closes it, and a cancel leaves it as is.
                            collectShareInfo(appname, shareWebPageUrl);
                            dissmissShareDialog(shareDialog);
                        }

                        @Override
                        public void faild() {
                            dissmissShareDialog(shareDialog);
                        }

                        @Override
                        public void cancle() {

                        }
                    });

            // Marks the URL half as ready; the dialog opens now only if the image half is done
            // too.
            loadShortUrlStatus = 1;
            showShareDialog(progressDialog, shareDialog);
        }
    }

    /**
     * Builds the share text from a fixed Chinese sentence template: the app name between # marks,
     * the title inside 《》, and the page URL at the end.
     */
    private StringBuffer orgShareContent(String shareWebPageUrl, String shareTitle, String shareAppname) {
        StringBuffer bf = new StringBuffer();
        bf.append("我正在用#").append(shareAppname).append("#播放《").append(shareTitle).append("》,你也试试吧。").append(shareWebPageUrl);
        return bf;
    }

    private void dissmissShareDialog(ShareDialog shareDialog) {
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
    }

    /**
     * Runs for every progress change, including ones set from code, so each playback update also
     * passes through here. It converts bar progress to milliseconds, e.g. duration 200000 ms and
     * progress 250 gives 200000 * 0.25 = 50000 ms, shown as "00:50". Dragging past the free limit
     * while playing pauses, opens the pay dialog and pins the bar at the limit.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int position = (int) (duration * (progress * 1.0f / MAX_SEEKBAR_LENGTH));

        MediaDTO dto = PlayController.getInstance().getCurrentPlayMedia();
        if (dto != null) {
            int controlPos = PayManager.getInstance().getFreeSecondes(
                    dto.getCategoryId(), dto.getId());
            if (controlPos != -1 && controlPos <= (position / 1000)) {
                PlayState playState = mPlayController.getPlayState();
                if (playState == PlayState.Playing) {
                    mPlayController.pausePlay(false);
                    PayManager.getInstance().showPayDialog(
                            getActivity(),
                            dto.getId(),
                            dto.getCategoryId(),
                            dto.getName(),
                            dto.getCoverUrl(),
                            true, false);
                    mSeekBar.setProgress((int) ((controlPos * 1000 * 1000) / duration));
                    mPlayTime.setText(formatTime(controlPos * 1000));
                }
            } else {
                mPlayTime.setText(formatTime(position));
            }
        } else {
            mPlayTime.setText(formatTime(position));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Tells the playback progress callback to leave the bar alone while the user drags.
        isTracking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seeks only when the drag ends, not on every step, using the same 0..1000 to millisecond
        // conversion as above.
        int progress = seekBar.getProgress();
        int position = (int) (duration * (progress * 1.0f / MAX_SEEKBAR_LENGTH));

        mPlayController.setPlayProgress(position);
        isTracking = false;
    }

    /**
     * Fills the bar to the end on completion; any exception from the view is caught and printed.
     */
    @Override
    public void onPlayCompleted(MediaDTO story) {
        try {
            if (mSeekBar != null) {
                mSeekBar.setProgress(1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPlayError(MediaDTO dto) {

    }

    @Override
    public void onPlayStateChanged(PlayState state) {
        setupPlayBtn(state);
    }

    /**
     * Playback progress from the controller, in milliseconds. The duration is stored first because
     * seeks also use it. Updates are skipped during a drag, and a zero duration resets the bar to
     * 0 to avoid dividing by zero.
     */
    @Override
    public void onProgressChanged(long duration, long position,
                                  int secondaryProgress) {
        this.duration = duration;
        if (!isTracking) {
            if (duration != 0) {
                MediaDTO dto = PlayController.getInstance().getCurrentPlayMedia();
                if (dto != null) {
                    int controlPos = PayManager.getInstance().getFreeSecondes(dto.getCategoryId(), dto.getId());
                    // Example: a free limit of 30 s and position 30000 ms gives 30 <= 30, so a
                    // playing track pauses and the pay dialog opens. A paused track past the limit
                    // leaves the bar and labels as they were.
                    if (controlPos != -1 && controlPos <= (position / 1000)) {
                        PlayState playState = mPlayController.getPlayState();
                        if (playState == PlayState.Playing) {
                            mPlayController.pausePlay(false);
                            PayManager.getInstance().showPayDialog(
                                    getActivity(),
                                    dto.getId(),
                                    dto.getCategoryId(),
                                    dto.getName(),
                                    dto.getCoverUrl(),
                                    true, false);
                            mSeekBar.setProgress((int) ((controlPos * 1000 * 1000) / duration));
                            mPlayTime.setText(formatTime(controlPos * 1000));
                        }
                    } else {
                        // e.g. position 90000 of 360000 ms gives 1000 * 90000 / 360000 = 250; the
                        // time labels show "01:30" and "06:00".
                        mSeekBar.setProgress((int) (1000 * position / duration));
                        mPlayTime.setText(formatTime((int) position));
                        mTotalTime.setText(formatTime((int) duration));
                        // Counts a play once, the first time an update falls strictly between 5000
                        // and 6000 ms. storyids stops a second report for the same story id.
                        if (position > 5
                                * 1000
                                && position < 6 * 1000
                                && mStory != null
                                && (storyids.get(mStory.getId()) == null
                                || storyids.get(mStory.getId()) == false)) {
                            storyids.put(mStory.getId(), true);
                            StoryOperateUtils.statisticStoryPlay(mStory.getId(), 1,
                                    System.currentTimeMillis(), 0, 0);
                        }
                    }
                } else {
                    mSeekBar.setProgress((int) (1000 * position / duration));
                    mPlayTime.setText(formatTime((int) position));
                    mTotalTime.setText(formatTime((int) duration));
                    if (position > 5
                            * 1000
                            && position < 6 * 1000
                            && mStory != null
                            && (storyids.get(mStory.getId()) == null
                            || storyids.get(mStory.getId()) == false)) {
                        storyids.put(mStory.getId(), true);
                        StoryOperateUtils.statisticStoryPlay(mStory.getId(), 1,
                                System.currentTimeMillis(), 0, 0);
                    }
                }
            } else {
                mSeekBar.setProgress(0);
            }
        }
    }

    /**
     * Formats milliseconds as mm:ss, or hh:mm:ss when more than 3600 whole seconds. Example:
     * 3725000 ms is 3725 s, giving hour 1, minute (3725 − 3600) / 60 = 2, second 5, so "01:02:05";
     * 75000 ms gives "01:15". Each part is zero-padded to two digits, and sub-second remainders
     * are dropped.
     */
    private String formatTime(int mesc) {
        int hour = 0;
        int minute = 0;
        int second = 0;
        if ((mesc / 1000) > 3600) {
            hour = (mesc / 1000) / 3600;
            minute = (((mesc / 1000) - hour * 3600)) / 60;
            second = ((mesc / 1000) - hour * 3600) % 60;
        } else {
            minute = (mesc / 1000) / 60;
            second = (mesc / 1000) % 60;
        }
        String h = null, m = null, s = null;
        if (hour < 10) {
            h = "0" + hour;
        } else {
            h = "" + hour;
        }
        if (minute < 10) {
            m = "0" + minute;
        } else {
            m = "" + minute;
        }
        if (second < 10) {
            s = "0" + second;
        } else {
            s = "" + second;
        }

        return mesc / 1000 > 3600 ? h + ":" + m + ":" + s : m + ":" + s;

    }

    /**
     * On a new story, rebuilds all pages and reloads ads, refreshes the adapter and the rest of
     * the view, and returns to page 0. It also restarts auto-advance, which a touch may have
     * cancelled. A null story changes nothing.
     */
    @Override
    public void onPlayStoryChanged(MediaDTO story) {
        if (story != null) {
            mStory = story;
            updateViewPagerData(true);
            adapter.notifyDataSetChanged();
            updateView(getView());
            setViewPagerFirstPage();
            setViewpagerAutoPlay(5);
        }
    }

    /**
     * Only a failed download is rolled back, undoing the optimistic count increase from onClick.
     * Every other result just redraws the action area from mStory.
     */
    @Override
    public void actionFinish(boolean success, StoryOperateUtils.StoryOperateType operateType) {
        if (!success && operateType == StoryOperateUtils.StoryOperateType.download)
            mStory.setDownloadCount(mStory.getDownloadCount() - 1);
        updateReviewRegion(this.getView());
    }

    /**
     * The dialog is built once and reused. The value wheel holds index 0 for no limit, then 1..60
     * at the index equal to the number, so a wheel index can be passed to setTimer unchanged.
     */
    private void showPickerDialog() {
        if (mTimerPicker == null) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.timer_selector, null);
            mValue = (WheelView) view.findViewById(R.id.value);
            String[] value = new String[MAX_MINUTE + 1];
            value[0] = "不限";
            for (int i = 1; i < value.length; i++) {
                value[i] = String.valueOf(i);
            }
            mValue.setAdapter(new ArrayWheelAdapter<String>(value));

            mType = (WheelView) view.findViewById(R.id.type);
            mType.setAdapter(new ArrayWheelAdapter<String>(TYPES));

            view.findViewById(R.id.chooselables_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mTimerPicker.isShowing()) {
                        mTimerPicker.dismiss();
                    }
                }
            });

            view.findViewById(R.id.chooselables_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mTimerPicker.isShowing()) {
                        mTimerPicker.dismiss();
                        setTimer(mValue.getCurrentItem(), mType.getCurrentItem());
                    }
                }
            });

            mTimerPicker = new Dialog(getActivity(), R.style.ChooseLablesDialog);
            mTimerPicker.setContentView(view, new ViewGroup.LayoutParams(getResources().getDisplayMetrics().widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // Preselects the running timer's type and value when the stored flag says one is set;
        // otherwise both wheels start at 0. Count and no-timer types both map to the count wheel
        // entry.
        PlayControlType type = mPlayController.getPlayControlType();
        int value = mPlayController.getPlayControlValue(type);
        int itype = 0;
        switch (type) {
            case PLAY_COUNT:
                itype = 0;
                break;
            case PLAY_TIMER:
                itype = 1;
                break;
            case PLAY_NULL:
                itype = 0;
                break;
            default:
                itype = 0;
                break;
        }
        boolean hastimer = getTimerSp();
        if (hastimer) {
            mType.setCurrentItem(itype);
            mValue.setCurrentItem(value);
        } else {
            mType.setCurrentItem(0);
            mValue.setCurrentItem(0);
        }
        mTimerPicker.show();
    }

    /**
     * Shows the cleared icon and a short toast; duration 0 is Toast.LENGTH_SHORT.
     */
    private void clearTimer() {
        timer.setImageResource(R.drawable.time_selector);
        Toast.makeText(AppSystem.getInstance().getContext(), R.string.play_timer_clear, 0).show();
    }

    /**
     * A value of 0 cancels only the timer of the chosen type and clears the flag. A value of 1..60
     * cancels both kinds first, so only one timer is ever active, then sets the new one, stores
     * the flag and listens for its timeout. For the count type the controller receives value + 1,
     * e.g. picking 3 calls setPlayCount(4).
     */
    private void setTimer(int value, int type) {
        if (value == 0) { // 清除
            if (type == TYPE_COUNT) {
                mPlayController.cancelPlayCount();
            } else if (type == TYPE_MINUTE) {
                mPlayController.cancelPlayTimer();
            }
            clearTimer();
            setTimerSp(false);
        } else if (value > 0 && value < MAX_MINUTE + 1) {
            mPlayController.cancelPlayCount();
            mPlayController.cancelPlayTimer();
            setTimerSp(true);
            timer.setImageResource(com.ixririo.audioplay.util.ThemeUtil.getInstance()
                    .getDrawableResId(getActivity(), "timing_selected"));
            if (type == TYPE_COUNT) {// 个
                mPlayController.setPlayCount(value + 1);
                Toast.makeText(AppSystem.getInstance().getContext(), String.format(getString(R.string.play_timer_setup_count), value), 0).show();
            } else if (type == TYPE_MINUTE) {// 分钟
                mPlayController.setPlayTimer(value);
                Toast.makeText(AppSystem.getInstance().getContext(), String.format(getString(R.string.play_timer_setup_minute), value), 0).show();
            }
            setTimerListener();
        }

    }

    /**
     * Created once and handed to the controller whenever a timer is set or found running;
     * onDestroyView detaches it.
     */
    private PlayController.TimerChangeListener timerChangeListener;

    /**
     * When the controller's timer runs out, the icon and stored flag are cleared and the button
     * shows play.
     */
    private void setTimerListener() {
        if (timerChangeListener == null) {
            timerChangeListener = new PlayController.TimerChangeListener() {
                @Override
                public void timeOut() {
                    clearTimer();
                    setTimerSp(false);
                    mCtrlPausePlay.setImageResource(ThemeUtil.getInstance()
                            .getDrawableResId(getActivity(), "play_song_selector"));
                }
            };
        }
        mPlayController.setTimerChangeListener(timerChangeListener);
    }

    /**
     * Writes the timer flag with commit, so the value is on disk before the next read, such as in
     * the next onCreateView.
     */
    private void setTimerSp(boolean b) {
        if (timerPreferences == null) {
            timerPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        }
        SharedPreferences.Editor edit = timerPreferences.edit();
        edit.putBoolean(
                HAS_TIMER,
                b);
        edit.commit();
    }

    /**
     * Defaults to false when the flag has never been written.
     */
    private boolean getTimerSp() {
        if (timerPreferences == null) {
            timerPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        }
        return timerPreferences.getBoolean(HAS_TIMER, false);
    }

    private CollectShareInfoTask.IUpdateStoryShareCallBack updateStoryShareCallBack;

    /**
     * 被分享过，给服务端发送分享信息
     *
     * @param appName
     * @param shareWebPageUrl
     */
    private void collectShareInfo(String appName, String shareWebPageUrl) {
        ShareInfoDTO shareInfoDTO = new ShareInfoDTO();
        shareInfoDTO.setDescription(appName);
        shareInfoDTO.setLink(shareWebPageUrl);
        shareInfoDTO.setStoryId(mStory.getId());
        shareInfoDTO.setWay(1);
        shareInfoDTO.setAppId(AppSystem.getInstance().getAppId());
        CollectShareInfoTask collectShareInfoTask = new CollectShareInfoTask(
                shareInfoDTO, getActivity(), mStory.getShareCount());
        if (updateStoryShareCallBack == null) {
            updateStoryShareCallBack = new CollectShareInfoTask.IUpdateStoryShareCallBack() {
                @Override
                public void notifyShareCount(String storyId, int shareCount) {
                    if (sDBService == null)
                        sDBService = new StoryDBService(getActivity());
                    sDBService.updateStoryShareCount(storyId, shareCount + 1);
                    if (mStory.getId().equals(storyId)) {
                        mStory.setShareCount(mStory.getShareCount() + 1);
                        updateNumView(view);
                    } else {
                        // If the shared story is no longer current, the controller's play list is
                        // cleared instead of updating the screen.
                        mPlayController.clearPlayMedias();
                    }

                }
            };
        }
        collectShareInfoTask.setCallback(updateStoryShareCallBack);
        ConcurrenceExcutor.getInstance().executeTaskIfNotExist(collectShareInfoTask);
    }

    /**
     * 显示分享对话框
     */
    private void showShareDialog(ProgressDialog progressDialog, Dialog shareDialog) {
        if (loadImgStatus == 1 && loadShortUrlStatus == 1) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                loadImgStatus = 0;
                loadShortUrlStatus = 0;
                shareDialog.show();
            }
        }
    }

    /**
     * wap文章本身的跳转
     */
    public class JavascriptInterface {
        private Context context;

        public JavascriptInterface(Context context) {
            this.context = context;
        }

        @SuppressWarnings("unused")
        public void collImageSrc(String imgSrc, String imgClass) {
        }

        @SuppressWarnings("unused")
        public void collAHref(String hrefUrl) {
        }

        public void openImage(String img, String cls) {
        }

        /**
         * Opens only non-empty links beginning with "http" in the in-app web activity; other
         * schemes are ignored.
         */
        public void openHref(String url) {
            if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
                CusTomTable ctt = new CusTomTable();
                ctt.setHrefUrl(url);
                NormalWebActivity.startNormalActivity(context, ctt);
            }
        }

        public void bodyClick() {
        }
    }

    /**
     * The report dialog is created on first use with the id of the story current at that time,
     * then reused. Nothing opens when there is no story id.
     */
    public void showReportDialog() {

        if (mReportDialog == null) {
            if (mStory != null && mStory.getId() != null) {
                mReportDialog = new StoryReportDialog(getActivity(), mStory.getId());
            }
        }

        if (mReportDialog != null) {
            mReportDialog.show();
        }
    }


    /**
     * viewpager加载数据
     */
    class ViewPagerAdapter extends PagerAdapter {

        /**
         * Only detaches the view from the pager; the view stays in pagerList for reuse.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {

            ((ViewPager) container).removeView((View) object);
        }

        /**
         * Shared tap handler that toggles the transport controls for non-ad pages.
         */
        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (btnPlayArea.isShown()) {
                    btnPlayArea.setVisibility(View.GONE);
                } else {
                    btnPlayArea.setVisibility(View.VISIBLE);
                }
            }
        };

        /**
         * Detaches the page view from any old parent before adding it, because the same view
         * objects are reused across rebuilds and a view can have only one parent.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View contentView = pagerList.get(position);
            if (contentView.getParent() != null) {
                ((ViewPager) contentView.getParent()).removeView(contentView);
            }
            // The last page gets the toggle listener only when no page ad was appended, so taps on
            // an ad stay with the ad.
            if (position == pagerList.size() - 1) {
                if (position == pagerList.size() - 1 && !isLoadADSuccess) { //是广告时，不处理事件，默认vivewpager的事件
                    contentView.setOnClickListener(onClickListener);
                }
            } else {
                contentView.setOnClickListener(onClickListener);
            }

            // Page 0 is the cover when isNeedShowCover, otherwise the description; page 1 is the
            // description when a cover exists. The cover is decoded again here because it may have
            // been recycled since the list was built.
            switch (position) {
                case 0:
                    if (isNeedShowCover && mStory != null) {
                        getStoryCover(mStory); // 设置封面
                        imagePicture = (ImageView) contentView.findViewById(R.id.iv_player_picture);
                        if (storyCover != null) {
                            imagePicture.setImageBitmap(storyCover);
                        } else {
                            // With no cached bitmap, a placeholder is shown while PhotoManager
                            // loads the screen-sized thumbnail; a null cover URL is passed as an
                            // empty string.
                            imagePicture.setImageResource(R.drawable.default_picture_big);
                            String photoUri = UrlHelpers.getThumbImageUrl(mStory.getCoverUrl() == null ? "" : mStory.getCoverUrl(), WIDTH_SIZE, HIGHT_SIZE, FileServicerType.mvpPic);
                            PhotoManager.getInstance().loadPhoto(imagePicture, photoUri, PhotoManager.DefaultPhotoType.storyPhoto, PhotoManager.PhotoShapeType.quadrate);
                        }
                    } else if (mStory != null && !TextUtils.isEmpty(mStory.getHtml())) {
                        String webData = "<div style=\"word-break:break-all\">" + mStory.getHtml() + "</div>";
                        webLyric.loadDataWithBaseURL(null, webData, "text/html", "utf-8", null);
                    }

                    break;
                case 1:
                    if (isNeedShowCover) {
                        if (mStory != null && !TextUtils.isEmpty(mStory.getHtml())) {
                            String webData = "<div style=\"word-break:break-all\">" + mStory.getHtml() + "</div>";
                            webLyric.loadDataWithBaseURL(null, webData, "text/html", "utf-8", null);
                        }
                    }
                    break;
                default:
                    break;
            }
            // Adds the page at index 0 of the container and returns the view itself as the key
            // that isViewFromObject compares.
            container.addView(pagerList.get(position), 0);
            return pagerList.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public int getCount() {
            return pagerList.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }


    /**
     * On a load error, blanks the WebView and shows the error label with the load-failed text.
     */
    class WebClient extends WebViewClient {

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            view.loadData("", "text/html", "utf-8");
            mErrorText.setVisibility(View.VISIBLE);
            mErrorText.setText(R.string.load_failed);
        }
    }

    /**
     * Created in onCreateView and unregistered in onDestroyView.
     */
    private BroadcastReceiver mBroadcastReceiver;

}
