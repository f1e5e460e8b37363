/*
 * Manages three kinds of video ad. A pause image ad is requested from the ad service under a
 * timeout. Pre-roll and post-roll video ads are read from the local ad database and consumed one
 * at a time. loadAdvertiseInfos clears all three URLs, starts the pause request and arms a delayed
 * Handler message that reports failure if no answer comes; the listener given to the constructor
 * gets the outcome. loadPreVideo and loadPostVideo sum their list's durations and pop its first
 * ad; each later playSurplus call pops the next, while mBaseDuration adds up what has been popped.
 * The URL getters also record which ad bean is current.
 */
package com.ixririo.videoplay.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jh.advertisement.manager.AdvertiseLoadManager;
import com.jh.advertisement.manager.IAdvertiseLoadResult;
import com.jh.advertisement.util.AdvertisementUtils;
import com.jh.common.cache.FileCache;
import com.jh.common.download.DownloadListener;
import com.jh.common.download.DownloadService;
import com.ixririo.publiccomponent.db.VideoAdvertiseDBService;
import com.ixririo.publiccomponent.video.Logger;
import com.ixririo.publiccomponent.video.Utils;
import com.ixririo.publiccomponent.video.VideoAdvertiseDTO;
import com.jinhe.publicAdvertisementInterface.bean.AdvertiseResponseDTO;
import com.pelmedor.commonlib.R;

import java.util.List;

public class VideoAdvertiseController {
    private final static String TAG_ADVERTISE = "advertiseBean";
    private static final int MSG_WHAT = 0;
    /**
     * Milliseconds to wait for the pause-ad answer before it is reported as a failure.
     */
    private static final int MSG_DELAY = 10000;
    
    private String mPostADUrl;// 后片广告路径
    private String mPauseUrl;// 暂停广告路径
    private String mPreADUrl;// 前片广告路径
    private VideoAdvertiseDBService mAdvertiseDBService;
    /**
     * Queues taken from the DB service and emptied from the front by popupFirst.
     */
    private List<VideoAdvertiseDTO> videoAdvertisesPRE;
    private List<VideoAdvertiseDTO> videoAdvertisesPOST;
    /**
     * Running sum of the durations popped in the current pre or post run. It is reset to 0 when a
     * run loads and when its queue runs out.
     */
    private int mBaseDuration = 0;                          
    /**
     * Sum of every duration in the list most recently loaded by loadPreVideo or loadPostVideo.
     */
    private int mTotalDuration;
    /**
     * Set only by the URL getters, so it holds the bean of whichever of getPreADUrl, getPostADUrl
     * or getPauseUrl ran last.
     */
    private AdvertiseResponseDTO mCurrentAdvertiseBean;
    // 三种广告bean
    private AdvertiseResponseDTO mPauseAdvertiseBean;
    private AdvertiseResponseDTO mPreAdvertiseBean;
    private AdvertiseResponseDTO mPostAdvertiseBean;
    
    // 控制广告开关
    private boolean mIsADNeeded = true;
    private Context mContext;
    private FileCache mFileCache;
    private String mCurrentUrl;// 当前播放路径
    /**
     * Changed only through setAdState; playSurplusAdvertisePre puts it back to IDLE for each
     * pre-roll ad it pops.
     */
    private VideoAdState mState = VideoAdState.IDLE;

    public VideoAdvertiseController(Context context, OnLoadResultListener listener) {
        this.mContext = context;
        this.mLoadResultListener = listener;
        mAdvertiseDBService = VideoAdvertiseDBService.getInstance(context);
        mFileCache = new FileCache();
    }

    public enum VideoAdState{
        IDLE, // 就绪
        PRE_PLAYING,// 前片
        VIDEO_PLAYING, // 正片
        POST_PLAYING // 后片
    }
    
    public interface OnLoadResultListener{
        /**
         * 
         * @param advertiseType 广告位类型
         * @param isSuccess 广告加载是否成功
         * @param url 图片广告的路径
         */
        public void onAdLoadResult(int advertiseType, boolean isSuccess, String url);
    }
    
    private final OnLoadResultListener mLoadResultListener;
    
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the controller. Any message it receives is the timeout. It goes through faild, so
     * the failure flag is set and a late success is ignored.
     */
    private Handler mLoadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // loadAdvertiseInfos assigns mPauseLoadResult before it sends the delayed message, so
            // the field is set when this runs.
            mPauseLoadResult.faild("Ad load out of time");
        }
    };
    
    // 暂停图片广告监听回调
    class PauseLoadResult extends IAdvertiseLoadResultImpl{

        @Override
        public void success(List<AdvertiseResponseDTO> advertiseInfos) {
            // Cancels the pending timeout so it cannot also report a failure after this answer.
            mLoadHandler.removeMessages(MSG_WHAT);
            // Drops a success that arrives after the timeout already reported failure, so the
            // listener hears only one outcome per request.
            if (isLoadFaild()) return;
            if (advertiseInfos!=null&&!advertiseInfos.isEmpty()&&advertiseInfos.get(0)!=null) {
                mPauseAdvertiseBean = advertiseInfos.get(0);
                String imageUrl = mPauseAdvertiseBean.getImageUrl();
                // A path comes back only if the image is already cached. Otherwise a download
                // starts and null is returned, so mPauseUrl stays null and the listener is told
                // success with a null url.
                String saveLocation = checkCache(imageUrl, FileCache.FileEnum.IMAGE);
                
                Logger.i(TAG_ADVERTISE, "ImageUrl中="+imageUrl);
                Logger.i(TAG_ADVERTISE, "saveLocation中="+saveLocation);
                Logger.i(TAG_ADVERTISE, "ADId中="+mPauseAdvertiseBean.getADId());
                Logger.i(TAG_ADVERTISE, "content中="+mPauseAdvertiseBean.getContent());
                Logger.i(TAG_ADVERTISE, "Url中="+mPauseAdvertiseBean.getURL());
                if (!TextUtils.isEmpty(saveLocation)) {
                    setPauseUrl(saveLocation);
                }
                // 21 is the same advertiseType value that loadAdvertiseInfos passes to the load
                // request.
                mLoadResultListener.onAdLoadResult(21, true, mPauseUrl);
            }else {
                // A null or empty list, or a null first entry, is reported through the same
                // failure path as a timeout.
                faild("");
            }
        }

        @Override
        public void faild(String errMeg) {
            // Cancels the timeout here too, so a failure from the ad service is not reported a
            // second time.
            mLoadHandler.removeMessages(MSG_WHAT);
            setLoadFaild(true);
            Logger.e(TAG_ADVERTISE, "errMeg中="+errMeg);
            mLoadResultListener.onAdLoadResult(21, false, mPauseUrl);
        }
        
    }
    
    /**
     * Base for load callbacks that adds a per-request failure flag; once the flag is set, success
     * ignores its data.
     */
    abstract class IAdvertiseLoadResultImpl implements IAdvertiseLoadResult{
        private boolean isLoadFaild = false;
        public boolean isLoadFaild() {
            return isLoadFaild;
        }
        public void setLoadFaild(boolean isLoadFaild) {
            this.isLoadFaild = isLoadFaild;
        }
    }
    
    private PauseLoadResult mPauseLoadResult;
    
    
    /**
     * Calling this again before the last answer replaces mPauseLoadResult, cancels the old timeout
     * and arms a new one.
     */
    public void loadAdvertiseInfos() {
        setPreADUrl(null);
        setPauseUrl(null);
        setPostADUrl(null);
        mLoadHandler.removeMessages(MSG_WHAT);
        Logger.i(TAG_ADVERTISE, "AD: Path load start"+"----------------------->");
        mPauseLoadResult = new PauseLoadResult();
        AdvertiseLoadManager.loadAdvertiseInfos(mContext, 21, 1, mPauseLoadResult);
        // 超时未返回则按加载失败处理
        mLoadHandler.sendEmptyMessageDelayed(MSG_WHAT, MSG_DELAY);
    }
    

    /**
     * Returns true when a pre-roll ad was popped and its local path is ready for getPreADUrl.
     * Returns false when the DB list is null or empty.
     */
    public boolean loadPreVideo() {
        videoAdvertisesPRE = null;
        videoAdvertisesPRE = mAdvertiseDBService.getVideoAdvertisesPRE();// 获取前片视频广告列表
        setBaseDuration(0);// 基准值置零
        // The total is summed before the first pop, so it includes the ad about to play.
        setTotalDuration(configureDuration(videoAdvertisesPRE));// setTime
        // 取出下一条广告播放路径,若无,返回false
        return playSurplusAdvertisePre();
    }

    /**
     * A null or empty list gives 0.
     */
    private int configureDuration(List<VideoAdvertiseDTO> videoAdvertises) {
        int totalDuration = 0;
        if (videoAdvertises != null && videoAdvertises.size() != 0) {
            for (VideoAdvertiseDTO videoAdvertisePRE : videoAdvertises) {
                totalDuration += videoAdvertisePRE.getDuration();
            }
        }
        return totalDuration;
    }

    /**
     * Each call consumes one ad. When the queue is empty it clears the bean and URL, resets the
     * base to 0 and returns false, which ends the pre-roll run.
     */
    public boolean playSurplusAdvertisePre() {
        boolean localPathExist = false;
        VideoAdvertiseDTO videoAdvertise = popupFirst(videoAdvertisesPRE);
        if (videoAdvertise != null) {
            mPreAdvertiseBean = videoAdvertise;
            setAdState(VideoAdState.IDLE);
            setPreADUrl(videoAdvertise.getLocalPath());
            // With ads of duration 15 and 30 the total is 45. The first call leaves the base at
            // 15, the second at 45, and a third finds the queue empty and resets it to 0.
            mBaseDuration += videoAdvertise.getDuration();
            localPathExist = true;
        } else {
            mPreAdvertiseBean = null;
            setBaseDuration(0);
            setPreADUrl(null);
        }
        return localPathExist;
    }

    public boolean loadPostVideo() {
        videoAdvertisesPOST = null;
        videoAdvertisesPOST = mAdvertiseDBService.getVideoAdvertisesPOST();
        setBaseDuration(0);
        setTotalDuration(configureDuration(videoAdvertisesPOST));
        return playSurplusAdvertisePost();
    }
    
    /**
     * Works like playSurplusAdvertisePre, except that it leaves the ad state unchanged.
     */
    public boolean playSurplusAdvertisePost() {
        boolean localPathExist = false;
        VideoAdvertiseDTO videoAdvertise = popupFirst(videoAdvertisesPOST);
        if (videoAdvertise != null) {
            mPostAdvertiseBean = videoAdvertise;
            setPostADUrl(videoAdvertise.getLocalPath());
            mBaseDuration += videoAdvertise.getDuration();
            localPathExist = true;
        } else {
            mPostAdvertiseBean = null;
            setBaseDuration(0);
            setPostADUrl(null);
        }
        return localPathExist;
    }
    
    /**
     * 从集合头开始移除,若无,返回Null
     * @param adList
     * @return
     */
    private VideoAdvertiseDTO popupFirst(List<VideoAdvertiseDTO> adList){
        // Removes from the list it is given, so the queue shrinks by one on each call.
        if (adList != null && adList.size() > 0) {
            return adList.remove(0);
        }else {
            return null;
        }
    }
    
    /**
     * Every callback is empty, so the controller does not react to download progress or results. A
     * later checkCache call for the same URL checks the cache again.
     */
    private DownloadListener mDownListener = new DownloadListener() {
        
        @Override
        public void success(String srcUrl, String saveLocation) {
            
        }
        
        @Override
        public void setDownloadedSize(float downloadedSize) {
            
        }
        
        @Override
        public void setDownAllSize(float downLoadAllSize) {
            
        }
        
        @Override
        public void failed(String srcUrl, Exception e) {
            
        }
    };
    
    /**
     * Treats null, empty and the literal text "null" as no URL and returns null. Toasts show only
     * for non-image kinds, and the one caller here passes IMAGE.
     */
    private String checkCache(String imageUrl, FileCache.FileEnum fileEnum) {
        if (imageUrl != null && imageUrl.length() > 0&&!imageUrl.equals("null")) {
            String localFileAbsoluteName = mFileCache.getLocalFileAbsoluteName(imageUrl, fileEnum);
            if (AdvertisementUtils.hasImageCache(localFileAbsoluteName)) {
                if (fileEnum!=FileCache.FileEnum.IMAGE) {
                    Utils.showToast(mContext, R.string.video_ad_has_cache, 2);
                }
                return localFileAbsoluteName;
            } else {
                if (fileEnum!=FileCache.FileEnum.IMAGE) {
                    Utils.showToast(mContext, R.string.video_ad_cache_begin, 2);
                }
                DownloadService.getInstance().executeAdvanceDownloadTask(imageUrl,
                        localFileAbsoluteName, mDownListener);
            }
        } 
        return null;
    }

    /**
     * Besides returning the URL, marks the pre-roll bean as the current bean.
     */
    public String getPreADUrl() {
        setCurrentBean(mPreAdvertiseBean);
        return mPreADUrl;
    }

    public void setPreADUrl(String preImageADUrl) {
        this.mPreADUrl = preImageADUrl;
    }

    public String getPostADUrl() {
        setCurrentBean(mPostAdvertiseBean);
        return mPostADUrl;
    }

    public void setPostADUrl(String postImageADUrl) {
        this.mPostADUrl = postImageADUrl;
    }

    //放入当前正在播放的广告bean
    public void setCurrentBean(AdvertiseResponseDTO advertiseBean) {
        mCurrentAdvertiseBean = advertiseBean;
    }
    //获取当前正在播放的广告bean
    public AdvertiseResponseDTO getCurrentBean() {
        return mCurrentAdvertiseBean;
    }

    /**
     * Besides returning the URL, marks the pause bean as the current bean.
     */
    public String getPauseUrl() {
        setCurrentBean(mPauseAdvertiseBean);
        return mPauseUrl;
    }

    public void setPauseUrl(String pauseUrl) {
        this.mPauseUrl = pauseUrl;
    }

    public boolean isADNeeded() {
        return mIsADNeeded;
    }

    public void setADNeeded(boolean isADNeeded) {
        mIsADNeeded = isADNeeded;
    }
    
    public String getCurrentUrl() {
        return mCurrentUrl;
    }

    public void setCurrentUrl(String currentUrl) {
        this.mCurrentUrl = currentUrl;
    }
    public void setAdState(VideoAdState state){
        mState = state;
    }
    public VideoAdState getAdState(){
        return mState;
    }
    public int getTotalDuration() {
        return mTotalDuration;
    }

    public void setTotalDuration(int mTotalDuration) {
        this.mTotalDuration = mTotalDuration;
    }
    
    /**
     * Releases the DB service obtained in the constructor.
     */
    public void release(){
        if (mAdvertiseDBService!=null) {
            mAdvertiseDBService.release();
        }
    }

    public int getBaseDuration() {
        return mBaseDuration;
    }
    
    public void setBaseDuration(int baseDuration) {
        this.mBaseDuration = baseDuration;
    }



}
