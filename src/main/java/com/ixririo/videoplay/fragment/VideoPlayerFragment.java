/*
 * Runs a video player screen inside a fragment. When its view is created it takes the source from
 * the launching intent, builds a JHVideoPlayer in a 4:3 ratio layout, and requests the episode and
 * URL lists for the current story from the server. Lifecycle callbacks, key events and
 * configuration changes are passed on to that player, so onViewCreated must run before any of
 * them. When hosted by a VideoActivity, that activity is told when data arrives, when controls
 * show in landscape and when interaction content should refresh. Audio focus is requested in
 * onStart and abandoned in onStop.
 */
package com.ixririo.videoplay.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.common.app.application.AppSystem;
import com.ixririo.publiccomponent.entity.MediaDTO;
import com.ixririo.publiccomponent.netbase.BBStoryHttpResponseHandler;
import com.ixririo.publiccomponent.netbase.BBStoryRestClient;
import com.ixririo.publiccomponent.netbase.BasicResponse;
import com.ixririo.publiccomponent.util.FileUtils;
import com.ixririo.publiccomponent.util.NetworkUtils;
import com.ixririo.publiccomponent.video.Logger;
import com.ixririo.publiccomponent.video.Utils;
import com.ixririo.videoplay.activity.JHVideoPlayer;
import com.ixririo.videoplay.activity.VideoActivity;
import com.ixririo.videoplay.controller.MediaController;
import com.ixririo.videoplay.controller.VideoPlayController;
import com.ixririo.videoplay.net.GetVideoInfoAPI;
import com.ixririo.videoplay.widget.RatioLayout;
import com.ixririo.videoplay.widget.VideoView;
import com.pelmedor.commonlib.R;
import com.pelmedor.videoplayinterface.constants.VideoPlayMode;

import java.util.List;

/**
 * [视频播放页面]<br/>
 */
public class VideoPlayerFragment extends Fragment {

    /**
     * [视频路径]<br/>
     */
    private static String mVideoPath;

    /**
     * [视频播放页面]<br/>
     */
    private VideoActivity mVideoActivity;
    
    /**
     * [视频播放类]<br/>
     */
    private JHVideoPlayer mPlayer;

    /**
     * [播放地址列表]<br/>
     */
    private List<String> mUrlList;
    /**
     * [剧集列表]<br/>
     */
    private List<String> mStoryIdList;

    /**
     * Request code that onActivityResult matches to recognise the file picker's result.
     */
    private static final int FILE_SELECT_CODE = 10;

    /**
     * [竖屏视频比例]<br/>
     */
    private static final float WIDTH_RATIO = 4.0F;
    /**
     * Together with WIDTH_RATIO it gives 4.0 / 3.0 ≈ 1.333, which is passed to
     * RatioLayout.setRatio in onViewCreated.
     */
    private static final float HEIGHT_RATIO = 3.0F;

    /**
     * [标题栏]<br/>
     */
    private LinearLayout topnavLeftArea;
    /**
     * Title bar container. It hides and shows with the media controller, and updateUI makes it
     * visible again unless an ad is playing.
     */
    private ViewGroup mVideoTitle;
    private TextView topnavCenterAreaTxt;

    /**
     * Applied to the VideoView only once, in onViewCreated, so it must be set before then to take
     * effect.
     */
    private VideoView.OnControllerTouchShow onControllerTouchShow;

    /**
     * [显示控制条监听]<br/>
     */
    private MediaController.OnShownListener mShownListener = new MediaController.OnShownListener() {

        @Override
        public void onShown(boolean shown) {
            // INVISIBLE keeps the title bar's layout space while it is hidden.
            mVideoTitle.setVisibility(shown ? View.VISIBLE : View.INVISIBLE);

            // Interaction content follows the controller only in landscape; in portrait it is left
            // as it is.
            if (isLand()) {
                mVideoActivity.updateInteractionContent(shown);
            }

        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // With any other host activity mVideoActivity stays null. Most callers check for that, but
        // getPlayMode and isLand use it directly.
        if (activity instanceof VideoActivity) {
            mVideoActivity = (VideoActivity) activity;
        }
    }

    /**
     * [加载视频列表]<br/>
     */
    public void loadData() {
        // Does nothing without a story, for example when the fragment was started from an
        // ACTION_VIEW intent.
        MediaDTO story = mPlayer.getStory();
        if (story != null) {
            // Clears old URLs first, so getUrlList returns null while loading and stays null if
            // the network or category check below stops the load.
            setUrlList(null);

            final FragmentActivity activity = getActivity();
            if (!NetworkUtils.isNetworkAvaliable(activity)) {
                Toast.makeText(activity, R.string.errcode_network_unavailable, Toast.LENGTH_SHORT).show();
                return;
            }

            // Without a category id no request is built, and the URL list stays null.
            if (!TextUtils.isEmpty(story.getCategoryId())) {
                GetVideoInfoAPI api = new GetVideoInfoAPI(AppSystem.getInstance().getAppId(), story.getCategoryId(),
                    story.getId());
                new BBStoryHttpResponseHandler(api, new BasicResponse.APIFinishCallback() {
                        @Override
                        public void onRemoteApiFinish(BasicResponse response, String displayErrMessage) {
                            // The response can arrive after the user has left; the activity and
                            // views are not touched in that case.
                            if (activity.isFinishing() || VideoPlayerFragment.this.isDetached()) {
                                return;
                            }

                            // A null or failed response leaves the URL list null and does not
                            // notify the activity.
                            if (response != null && response.getStatus()) {
                                GetVideoInfoAPI.GetVideoInfoResponse mResponse = (GetVideoInfoAPI.GetVideoInfoResponse) response;

                                
                                // 已有剧集列表时不覆盖
                                if(mStoryIdList == null || mStoryIdList.size() == 0) {
                                    // The episode list is filled only once, from the first
                                    // successful load; later loads for other episodes keep it.
                                    List<String> storyIdList = mResponse.getStoryIdList();
                                    setStoryIdList(storyIdList);
                                }
                                
                                // URLs are replaced on every successful load, even by a null list.
                                List<String> urlList = mResponse.getUrlList();
                                setUrlList(urlList);

                                if (mVideoActivity != null) {
                                    mVideoActivity.notifyDataChanged();
                                }
                            }
                        }
                    });
                BBStoryRestClient.execute(api);
            }
        }
    }

    public View onCreateView(LayoutInflater inflater,
        ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_video, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initTitleBar();
        
        // Source precedence: an ACTION_VIEW intent comes first, then a "videoDTO" extra, then the
        // controller's current story when resuming.
        Intent intent = getActivity().getIntent();
        String intentAction = intent.getAction();
        MediaDTO mStory = null;
        if (!TextUtils.isEmpty(intentAction) && intentAction.equals(Intent.ACTION_VIEW)) {
            // A raw data URI is played directly. mStory stays null, so no list load or title
            // update follows.
            mVideoPath = intent.getDataString();
        } else if (intent.hasExtra("videoDTO")) {
            mStory = (MediaDTO)intent.getSerializableExtra("videoDTO");
        } else { // 恢复播放
            mStory = VideoPlayController.getInstance().getCurrentPlayStory();
        }

        // mVideoPath is static, so when no story is found it keeps the path left by an earlier
        // instance.
        if (mStory != null) {
            mVideoPath = Utils.getMediaPath(mStory.getMediaUrl(), mStory.getMediaFileName());
        }

        RatioLayout rootView = (RatioLayout) findViewById(R.id.movie_view_root);
        rootView.setRatio(WIDTH_RATIO / HEIGHT_RATIO);

        // savedInstanceState is handed to the player, which also receives outState in
        // onSaveInstanceState.
        mPlayer = new JHVideoPlayer(rootView, this, mVideoPath, savedInstanceState);
        mPlayer.setOnShownListener(mShownListener);// 显示控制条监听

        // The story must be set before loadData, which reads it back from the player.
        mPlayer.setStory(mStory); // 加载卡片信息
        
        loadData();// 加载视频列表
        
        // Sets the first layout for the current orientation; onConfigurationChanged only handles
        // later changes.
        updateUI(isLand());
        
        VideoView videoView = mPlayer.getVideoView();
        if (videoView != null) {
            // A setOnControllerTouchShow call made after this point does not reach this VideoView.
            videoView.setOnControllerTouchShow(onControllerTouchShow);
        }
        
        MediaDTO currentStory = mPlayer.getStory();
        String name = currentStory == null ? null : currentStory.getName();
        // A null name leaves the layout's default title text, as updateTitle skips null.
        updateTitle(name);

        updateInteractionView();
    }

    private View findViewById(int id) {
        // getView() is null until onCreateView has returned, so this works only from onViewCreated
        // onward.
        return getView().findViewById(id);
    }

    /**
     * 更新评论信息
     */
    public void updateInteractionView() {
        if (mVideoActivity != null) {
            mVideoActivity.updateInteractionView();
        }
    }

    /**
     * [初始化标题栏]<br/>
     */
    private void initTitleBar() {
        topnavLeftArea = (LinearLayout) findViewById(R.id.topnav_left_area);
        mVideoTitle = (ViewGroup) findViewById(R.id.video_nav);
        topnavCenterAreaTxt = ((TextView) findViewById(R.id.topnav_center_area_txt));
        // INVISIBLE hides the right area and its separator but keeps their space in the bar.
        findViewById(R.id.topnav_right_area).setVisibility(View.INVISIBLE);
        findViewById(R.id.topnav_right_separator).setVisibility(View.INVISIBLE);
        
        topnavLeftArea.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Shows the controller after each rotation, before updateUI reorders it for the new
        // orientation.
        mPlayer.showController(true);
        boolean isLandscape = isLand();
        updateUI(isLandscape);
    }

    public JHVideoPlayer getVideoPlayer() {
        return mPlayer;
    }

    private void updateUI(boolean isLandscape) {
        // During an ad the title is left alone. Otherwise it is forced visible, even if the
        // controller had hidden it.
        if (!isAdPlaying())
            mVideoTitle.setVisibility(View.VISIBLE);
        mPlayer.changeControllerOrder(isLandscape);
    }

    public boolean isAdPlaying() {
        return mPlayer.isAdPlaying();
    }

    /**
     * [切换屏幕方向]<br/>
     */
    public void changeOrientation() {
        // Only an explicit PORTRAIT request switches to sensor landscape. Any other value, such as
        // unspecified, switches to portrait.
        if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * 横屏时返回键切回竖屏，返回是否已处理
     */
    public boolean onBackPressed() {

        boolean handle = false;

        // In landscape, back rotates to portrait and is consumed, except in DOWNLOAD mode. In
        // portrait it returns false, so the caller handles back.
        if (isLand() && VideoPlayMode.DOWNLOAD != getPlayMode()) {
            changeOrientation();
            handle = true;
        }

        return handle;
    }

    private boolean isLand() {
        // Orientation is read through the activity, so the value passed is null when the host is
        // not a VideoActivity.
        return Utils.isLand(mVideoActivity);
    }

    @Override
    public void onStart() {
        AudioManager audio = (AudioManager)getActivity().getSystemService(Context.AUDIO_SERVICE);
        // Requests transient focus on the music stream with a null listener, so focus changes are
        // not reported back here.
        audio.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        super.onStart();
    }

    @Override
    public void onStop() {
        AudioManager audio = (AudioManager)getActivity().getSystemService(Context.AUDIO_SERVICE);
        // Abandons focus with the same null listener used in onStart.
        audio.abandonAudioFocus(null);
        super.onStop();
    }

    @Override
    public void onPause() {
        // mPlayer is used without a null check in these callbacks, so they assume onViewCreated
        // has already created it.
        mPlayer.onPause();
        
        super.onPause();
    }

    @Override
    public void onResume() {
        mPlayer.onResume();
        
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) { 
        super.onSaveInstanceState(outState);
        
        mPlayer.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        mPlayer.onDestroy();

        super.onDestroy();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns the player's result, so the host can tell whether the key was consumed.
        return mPlayer.onKeyDown(keyCode, event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return mPlayer.onKeyUp(keyCode, event);
    }

    public void showFileChooser() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Only mp4 videos are offered in the picker.
        intent.setType("video/mp4");
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        // Falls back to ACTION_PICK when no activity resolves GET_CONTENT. If the chooser still
        // finds nothing, the catch shows a toast.
        if (!checkExist(intent)) {
            intent.setAction(Intent.ACTION_PICK);
        }
        try {
            // The result returns to onActivityResult with FILE_SELECT_CODE.
            startActivityForResult(Intent.createChooser(intent, "Select a File to Play"), FILE_SELECT_CODE);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), "Please install a File Manager.", Toast.LENGTH_SHORT).show();
        }
    }

    private boolean checkExist(Intent intent) {
        PackageManager packageManager = getActivity().getPackageManager();
        // Flags 0 means no extra match flags; a null result means no activity can handle the
        // intent.
        return packageManager.resolveActivity(intent, 0) == null ? false : true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes only reach the super call.
        switch (requestCode) {
            case FILE_SELECT_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // Get the Uri of the selected file
                    Uri uri = data.getData();
                    // FileUtils turns the content Uri into a file path, which is shown, logged and
                    // then played.
                    String path = FileUtils.getPath(getActivity(), uri);
                    Utils.showToast(getActivity(), "path:" + path, 2);
                    Logger.d("Tang", "uri: " + uri.toString() + "\n path: " + path);
                    setVideoPath(path);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // -------------------- Customize ------------------------------
    public void setVideoPath(String path) {
        // Ignored until onViewCreated has created the player.
        if (null == mPlayer) {
            return;
        }
        mPlayer.setVideoPath(path);
    }
    
    public void setOnControllerTouchShow(VideoView.OnControllerTouchShow onControllerTouchShow) {
        this.onControllerTouchShow = onControllerTouchShow;
    }

    public void updateTitle(String name) {
        // A null name keeps the current text. setSelected(true) lets a marquee TextView start
        // scrolling.
        if (name != null) {
            topnavCenterAreaTxt.setText(name);
            topnavCenterAreaTxt.setSelected(true);
            topnavCenterAreaTxt.requestLayout();
            topnavCenterAreaTxt.invalidate();
        }
    }

    public VideoPlayMode getPlayMode() {
        // Needs a VideoActivity host, since mVideoActivity is used without a null check.
        return mVideoActivity.getPlayMode();
    }

    public List<String> getUrlList() {
        return mUrlList;
    }

    /**
     * loadData treats null as "not loaded yet" and sets it again when a response arrives.
     */
    public void setUrlList(List<String> mUrlList) {
        this.mUrlList = mUrlList;
    }

    public List<String> getStoryIdList() {
        return mStoryIdList;
    }

    private void setStoryIdList(List<String> mStoryIdList) {
        this.mStoryIdList = mStoryIdList;
    }

    public MediaDTO getStory() {
        // Returns null before onViewCreated has created the player.
        return mPlayer == null ? null : mPlayer.getStory();
    }

    public int getDefinition() {
        // Returns -1 while there is no player.
        return mPlayer == null ? -1 : mPlayer.getDefinition();
    }

    public void playSeries(String id) {
        if(mPlayer != null) {
            mPlayer.playSeries(id);
        }
    }

    public void dismissControllerDelayed() {
        if(mPlayer != null) {
            mPlayer.dismissControllerDelayed();
        }
    }
}
