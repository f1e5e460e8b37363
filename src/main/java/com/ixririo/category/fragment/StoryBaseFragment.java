/*
 * Abstract fragment base that loads the media list for one playlist, caches it in a per-type local
 * database, and passes stories and a carousel of ads and recommendations to a subclass through
 * three abstract callbacks. The host must call setStoryListInfo and setPlayListInfo first, because
 * playListType, storyListId, storyListOrderId and mediaType choose the database, the query keys
 * and the network request. onCreate creates the database services and looks up the player
 * implementations through ImplerControl. Each network callback writes the server result into the
 * matching database and then rereads it through getStorysFromLocal, so the screen is always drawn
 * from local storage. The shared mStorys list holds what is shown and supplies the paging id for
 * load-more requests. An item click passes through category authorization, decryption and payment
 * checks before an audio, video or image-text player starts.
 */
package com.ixririo.category.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.jh.common.app.application.AppSystem;
import com.jh.common.collect.BaseCollectFragment;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.component.getImpl.ImplerControl;
import com.jh.util.GsonUtil;
import com.ixririo.category.view.carousel.CarouselData;
import com.ixririo.publiccomponent.ad.controller.ADManager;
import com.ixririo.publiccomponent.ad.controller.ADSpUtil;
import com.ixririo.publiccomponent.ad.controller.ADsArrangementManager;
import com.ixririo.publiccomponent.ad.controller.ITurnADsLoad;
import com.ixririo.publiccomponent.ad.model.TurnCategoryStoryDTO;
import com.ixririo.publiccomponent.ad.net.LoadADsTask;
import com.ixririo.publiccomponent.db.CategoryStorysDBService;
import com.ixririo.publiccomponent.db.DownloadDBService;
import com.ixririo.publiccomponent.db.MyCollectStorysDBService;
import com.ixririo.publiccomponent.db.MyCustomStorysDBService;
import com.ixririo.publiccomponent.db.MyDbService;
import com.ixririo.publiccomponent.db.MyRecentPlayStorysDSBService;
import com.ixririo.publiccomponent.db.MySpeakStorysDBService;
import com.ixririo.publiccomponent.db.RecommendedDBService;
import com.ixririo.publiccomponent.entity.CategoryStoryResponseDTO;
import com.ixririo.publiccomponent.entity.MediaDTO;
import com.ixririo.publiccomponent.entity.RecommendStoryDTO;
import com.ixririo.publiccomponent.entity.UpdateStoryEntity;
import com.ixririo.publiccomponent.netapi.CreateExtPlaylistAPI;
import com.ixririo.publiccomponent.netapi.CreateExtPlaylistAPI.MyCreateExtPlaylistAPI;
import com.ixririo.publiccomponent.netapi.GetCustomPlayListAPI;
import com.ixririo.publiccomponent.netapi.GetCustomPlayListAPI.GetCustomPlayListResponse;
import com.ixririo.publiccomponent.netapi.GetRecentListenedAPI;
import com.ixririo.publiccomponent.netapi.GetRecentListenedAPI.GetRecentListenedResponse;
import com.ixririo.publiccomponent.netapi.GetReviewedStoriesAPI;
import com.ixririo.publiccomponent.netapi.GetReviewedStoriesAPI.GetReviewedStoriesResponse;
import com.ixririo.publiccomponent.netapi.GetStoryListAPI;
import com.ixririo.publiccomponent.netapi.GetStoryListAPI.GetStoryListResponse;
import com.ixririo.publiccomponent.netbase.BBStoryHttpResponseHandler;
import com.ixririo.publiccomponent.netbase.BBStoryRestClient;
import com.ixririo.publiccomponent.netbase.BasicResponse;
import com.ixririo.publiccomponent.pay.control.PayManager;
import com.ixririo.publiccomponent.pay.db.MyPayMediaDBService;
import com.ixririo.publiccomponent.rightsmanage.CategoryAuthManage;
import com.ixririo.publiccomponent.rightsmanage.CategoryEncryptedDialog;
import com.ixririo.publiccomponent.util.CacheRefreshManager;
import com.ixririo.publiccomponent.util.NetworkUtils;
import com.ixririo.publiccomponent.util.PlayListUtil.PlayListType;
import com.ixririo.publiccomponent.util.StoryUtil;
import com.ixririo.publiccomponent.util.StoryUtil.MediaType;
import com.jinhe.publicAdvertisementInterface.bean.AdsSubmitRequestDTO;
import com.jinhe.publicAdvertisementInterface.bean.AdvertiseResponseDTO;
import com.jinhe.publicAdvertisementInterface.interfaces.AdsSubmitResultCallBackManager;
import com.jinhe.publicAdvertisementInterface.interfaces.IAdsSubmitCallBack;
import com.pelmedor.audioplayinterface.constants.MVPAudioPlayConstants;
import com.pelmedor.audioplayinterface.interfaces.IAudioPlayControl;
import com.pelmedor.audioplayinterface.interfaces.IStartAudioPlay;
import com.pelmedor.commonlib.R;
import com.pelmedor.imagetextshowinterface.constants.MVPImageTextShowConstants;
import com.pelmedor.imagetextshowinterface.interfaces.IImageTextShow;
import com.pelmedor.videoplayinterface.constants.MVPVideoPlayConstants;
import com.pelmedor.videoplayinterface.constants.VideoPlayMode;
import com.pelmedor.videoplayinterface.interfaces.IStartVideoPlayActivity;
import com.pelmedor.videoplayinterface.interfaces.IVideoPlayControl;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses own the list UI: they implement refreshListViewStateChange for the loading indicator,
 * notifyStoryDataChanged for the story rows and notifyAdsDataChanged for the carousel, and they
 * get their data only through these calls.
 */
public abstract class StoryBaseFragment extends BaseCollectFragment {
    /**
     * A storyListId equal to this value marks the newest list. IsNewest then returns true, which
     * enables recommendations, and getOperateId leaves out the list prefix.
     */
    public static final String CATEGORY_NEST_ID = "newest";
    /**
     * Page size sent with every GetStoryListAPI request, for both the first page and load-more
     * pages.
     */
    private static final int DEFAULT_STORY_COUNT = 30;

    /**
     * Key for the local queries and filter for the network requests. getCustomStorysFromNet can
     * replace it twice: first with the id looked up by list name, then with the server play id
     * once a local playlist is uploaded.
     */
    protected String storyListId = "";
    private String storyListName = "";
    protected String parentCategoryId = "";
    /**
     * Sort id. It is turned into a string for the category database key, so the same list stored
     * under two orders is kept as two separate cached sets. Ids 5 and 12 request ascending order
     * from the server.
     */
    private int storyListOrderId = StoryUtil.StorySortID.submittime.value();

    /**
     * Carousel contents, rebuilt on every ad load: advertisements first, then whatever
     * recommendData holds at that moment.
     */
    private List<CarouselData> adsData;// 广告列表数据
    /**
     * Filled only by getRecommendFromLocal, which runs only for the newest list. For other lists
     * it stays empty unless it was filled earlier.
     */
    private List<CarouselData> recommendData;// 推荐列表数据

    /**
     * Chooses the branch in every loader. It stays null until setStoryListInfo. A type that no
     * branch matches gives no local stories and no network request.
     */
    protected PlayListType playListType;
    protected boolean isPlayList = false;

    private CategoryStorysDBService categoryDb;
    private MyCollectStorysDBService collectDb;
    private MyCustomStorysDBService customDb;
    private MyRecentPlayStorysDSBService recentPlayDb;
    private DownloadDBService downloadDb;
    private MySpeakStorysDBService publishDb;
    private RecommendedDBService recomDb;
    private MyPayMediaDBService payDbService;

    private IImageTextShow imageTextShow;
    private IAudioPlayControl audioPlayControl;
    private IStartAudioPlay startAudioPlay;
    private IVideoPlayControl videoPlayControl;
    private IStartVideoPlayActivity startVideoPlayActivity;

    /**
     * Filter passed to every local query. The default, all, applies when setPlayListInfo is never
     * called.
     */
    private MediaType mediaType = MediaType.all;

    // 故事数据
    private List<MediaDTO> mStorys;
    /**
     * Gates both local ad loading in getStorysFromLocal and the network ad refresh after a
     * first-page load.
     */
    private boolean needAddAdvertise = true;

    /**
     * Stored and returned only through its getter and setter; nothing in this class reads it.
     */
    private int comeFromPaySpecial = 0;

    /**
     * Returns null, so the fragment has no view of its own unless a subclass overrides this.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The three lists are created here, before any loader runs, and are only cleared and
        // refilled afterwards. Subclasses that hold the list passed to a notify method therefore
        // see later changes made to the same instance.
        mStorys = new ArrayList<>();
        adsData = new ArrayList<>();
        recommendData = new ArrayList<>();

        // Each database service is built with getActivity(), so the fragment must already be
        // attached when onCreate runs.
        categoryDb = new CategoryStorysDBService(getActivity());
        collectDb = new MyCollectStorysDBService(getActivity());
        customDb = new MyCustomStorysDBService(getActivity());
        recentPlayDb = new MyRecentPlayStorysDSBService(getActivity());
        downloadDb = new DownloadDBService(getActivity());
        publishDb = new MySpeakStorysDBService(getActivity());
        recomDb = new RecommendedDBService(getActivity());
        payDbService = new MyPayMediaDBService(getActivity());

        // Player implementations are looked up by module constant and interface name. Any of them
        // may come back null, and itemClickDeal checks for null before each one is used.
        imageTextShow = (IImageTextShow) ImplerControl
                .getInstance()
                .getImpl(
                        MVPImageTextShowConstants.MVPImageTextShow,
                        "IImageTextShow",
                        null);
        audioPlayControl = (IAudioPlayControl) ImplerControl
                .getInstance()
                .getImpl(
                        MVPAudioPlayConstants.MVPAudioPlay,
                        "IAudioPlayControl",
                        null);
        startAudioPlay = (IStartAudioPlay) ImplerControl
                .getInstance()
                .getImpl(
                        MVPAudioPlayConstants.MVPAudioPlay,
                        "IStartAudioPlay",
                        null);
        videoPlayControl =  (IVideoPlayControl) ImplerControl
                .getInstance()
                .getImpl(
                        MVPVideoPlayConstants.MVPVideoPlay,
                        "IVideoPlayControl",
                        null);
        startVideoPlayActivity = (IStartVideoPlayActivity) ImplerControl.getInstance().getImpl(MVPVideoPlayConstants.MVPVideoPlay, "IStartVideoPlayActivity",
                        null);

        // Registers the ad-submit callback as soon as the fragment is created, before any ads are
        // shown.
        initAdvertise();
    }

    /**
     * 告知上层故事列表ID等信息
     * 
     * @param storyListId
     * @param storyListName
     */
    public void setStoryListInfo(String storyListId, String storyListName, int orderId,
            PlayListType playListType, String parentCategoryId) {
        // These five values key every later query and request. Changing them does not reload
        // anything by itself; the caller must start a local or network load afterwards.
        this.storyListId = storyListId;
        this.storyListName = storyListName;
        this.storyListOrderId = orderId;
        this.playListType = playListType;
        this.parentCategoryId = parentCategoryId;
    }

    protected boolean IsNewest() {
        // The empty check comes first, so a null or empty id returns false. For example, "newest"
        // returns true and "42" returns false.
        return !TextUtils.isEmpty(storyListId) && storyListId.equals(CATEGORY_NEST_ID);
    }

    public void setNeedAddAdvertise(boolean need) {
        // Setting this to false stops both local and network ad loading for this list; stories
        // still load.
        this.needAddAdvertise = need;
    }

    /**
     * 相关信息
     * 
     * @param isPlayList
     */
    public void setPlayListInfo(boolean isPlayList, MediaType mediaType) {
        // mediaType takes effect on the next load. isPlayList is stored for subclasses and is not
        // read here.
        this.isPlayList = isPlayList;
        this.mediaType = mediaType;
    }

    /**
     * 判断是否需要走网络刷新
     */
    public boolean isNeedRefresh() {
        // Starts as false, so with no network every type reports that no refresh is needed.
        // downloadPlaylist and types with no branch, such as myAuditPlaylist, also stay false and
        // are served only from local storage.
        boolean isNeetRefresh = false;
        if(NetworkUtils.isNetworkAvaliable(getActivity()))
        {
            // Each type asks CacheRefreshManager with its own key. Category lists use both
            // parentCategoryId and storyListId, while custom and pay-special lists use storyListId
            // alone.
            if (PlayListType.newestPlaylist.equals(playListType)) {
                isNeetRefresh = CacheRefreshManager.getInstance().needRefresh_NewestStorys();
            } else if (PlayListType.categoryPlaylist.equals(playListType)) {
                isNeetRefresh = CacheRefreshManager.getInstance().needRefresh_CategoryStorys(
                        parentCategoryId, storyListId);
            } else if (PlayListType.collectPlaylist.equals(playListType)) {
                isNeetRefresh = CacheRefreshManager.getInstance().needRefresh_MyCollectStorys();
            } else if (PlayListType.customPlaylist.equals(playListType)) {
                isNeetRefresh = CacheRefreshManager.getInstance().needRefresh_MyCustomStorys(storyListId);
            } else if (PlayListType.recentPlaylist.equals(playListType)) {
                isNeetRefresh = CacheRefreshManager.getInstance().needRefresh_MyRecentPlayStorys();
            } else if (PlayListType.publishPlaylist.equals(playListType)) {
                isNeetRefresh = CacheRefreshManager.getInstance().needRefresh__MyPublishStorys();
            } else if (PlayListType.downloadPlaylist.equals(playListType)) {

            }else if (PlayListType.myPaySpecialMedials.equals(playListType)) {
                isNeetRefresh = CacheRefreshManager.getInstance().needRefresh_MyPaySpecialStorys(storyListId);
            }
        }
        return isNeetRefresh;

    }

    /**
     * 从本地获取数据
     */
    public void getStorysFromLocalBySort() {
        // Passing true means an empty local result starts a first-page network fetch, used after
        // the sort order changes and nothing is cached yet for the new order.
        getStorysFromLocal(true);
    }
    public void getStorysFromLocal() {
        getStorysFromLocal(false);
    }
    private void getStorysFromLocal(boolean isbySort)
    {
        List<MediaDTO> storys = null;

        // The list is cleared first, so a type with no stored data still sends an empty list to
        // the subclass instead of the old stories.
        mStorys.clear();

        // newestPlaylist, categoryPlaylist and myPaySpecialMedials all read the category database,
        // told apart only by storyListId and storyListOrderId.
        if (PlayListType.newestPlaylist.equals(playListType)) {
            storys = getCategoryStorysFromLocal();
        } else if (PlayListType.categoryPlaylist.equals(playListType)) {
            storys = getCategoryStorysFromLocal();
        } else if (PlayListType.collectPlaylist.equals(playListType)) {
            storys = getCollectStorysFromLocal();
        } else if (PlayListType.customPlaylist.equals(playListType)) {
            storys = getCustomStorysFromLocal();
        } else if (PlayListType.recentPlaylist.equals(playListType)) {
            storys = getRecentPlayStorysFromLocal();
        } else if (PlayListType.publishPlaylist.equals(playListType)) {
            storys = getPublishPlayStorysFromLocal();
        } else if (PlayListType.downloadPlaylist.equals(playListType)) {
            storys = getDowloadPlayStorysFromLocal();
        } else if (PlayListType.myPaySpecialMedials.equals(playListType)){
            storys = getCategoryStorysFromLocal();
        } else if (PlayListType.myAuditPlaylist.equals(playListType)) {
            storys = getMyAuditStorysFromLocal();
        } else if (PlayListType.myPayMediaList.equals(playListType)) {
            storys = getMyPayMediasFromLocal();
        }
        // Ads and recommendations load only when stories exist. With an empty result the carousel
        // keeps its previous contents because notifyAdsDataChanged is not called.
        if (storys != null && storys.size() > 0) {
            // 加载广告信息和推荐数据
            if (needAddAdvertise) {
                // Recommendations are read before the ads because getAdvertiseFromLocal appends
                // recommendData after the ad items.
                if (IsNewest()) {
                    getRecommendFromLocal();
                }
                getAdvertiseFromLocal();
            }
            mStorys.addAll(storys);
        }
        // Called on every path, including the empty one, with the same mStorys instance each time.
        notifyStoryDataChanged(mStorys);    // 通知界面刷新数据
        // Only the sort variant falls back to the network. It always takes the category fetch as a
        // first page, whatever playListType is, and that fetch calls getStorysFromLocal(false)
        // when done, so the fallback cannot repeat.
        if(mStorys.size() == 0 && isbySort)
        {
        	getCategoryStorysFromNet(false);
        }
    }

    private List<MediaDTO> getMyPayMediasFromLocal() {
        // Every local query is keyed by ILoginService's last user id, so switching users shows
        // that user's cached lists.
        return payDbService.queryMyPayStorys(ILoginService.getIntance().getLastUserId(), mediaType);
    }

    private List<MediaDTO> getMyAuditStorysFromLocal() {
        // Returns null, which getStorysFromLocal treats like an empty list.
        return null;
    }

    private List<MediaDTO> getCategoryStorysFromLocal() {
        // The order id is joined into a string, for example 12 becomes "12". It must match the key
        // that getCategoryStorysFromNet uses for delete and insert, or cached pages would not be
        // found.
        return categoryDb.queryCategoryStorys(ILoginService.getIntance().getLastUserId(),
                storyListId, "" + storyListOrderId, mediaType.value());
    }

    private List<MediaDTO> getCollectStorysFromLocal() {
        return collectDb.queryMyCollectStorys(ILoginService.getIntance().getLastUserId(), mediaType);
    }

    private List<MediaDTO> getCustomStorysFromLocal() {
        return customDb.queryMyCustomStorys(ILoginService.getIntance().getLastUserId(), storyListId,
                mediaType);
    }

    private List<MediaDTO> getRecentPlayStorysFromLocal() {
        return recentPlayDb.queryMyRecentPlayStorys(ILoginService.getIntance().getLastUserId(), mediaType);
    }

    private List<MediaDTO> getPublishPlayStorysFromLocal() {
        return publishDb.queryUploadedSpeakStorys(ILoginService.getIntance().getLastUserId(),
                mediaType.value());
    }

    private List<MediaDTO> getDowloadPlayStorysFromLocal() {
        return downloadDb.queryDownloadedStorys(ILoginService.getIntance().getLastUserId(),
                mediaType);
    }

    /**
     * Only five types have a network path. Publish, download, audit and paid-media lists reach
     * none of the branches, but the PayManager cache below is still refreshed.
     */
    public void getStorysFromServices(boolean isloadmore) {
        if (PlayListType.newestPlaylist.equals(playListType)) {
            getCategoryStorysFromNet(isloadmore);
        } else if (PlayListType.categoryPlaylist.equals(playListType)) {
            getCategoryStorysFromNet(isloadmore);
        } else if (PlayListType.collectPlaylist.equals(playListType)) {
            getCollectStorysFromNet(isloadmore);
        } else if (PlayListType.customPlaylist.equals(playListType)) {
            getCustomStorysFromNet(isloadmore);
        } else if (PlayListType.recentPlaylist.equals(playListType)) {
            getRecentPlayStorysFromNet(isloadmore);
        } else if (PlayListType.myPaySpecialMedials.equals(playListType)) {
            getCategoryStorysFromNet(isloadmore);
        }

        // 刷新付费模块缓存
        PayManager.getInstance().refreshCache();
    }

    /**
     * 获取分类的栏目的内容 newestPlaylist category myPaySpecialMedials
     */
    private void getCategoryStorysFromNet(boolean isLoadMore) {
        // With no network the request is skipped and the else branch resets the loading indicator.
        if (NetworkUtils.isNetworkAvaliable(getActivity())) {
            refreshListViewStateChange(true);
            // Drops the cached ad JSON for this list before the request, so a load-more read finds
            // no ads until getAdvertiseFromService stores new data after a first-page load.
            ADSpUtil.getInstance(getActivity()).clearADDataWithId(getOperateId());

            // Category and pay-special requests send a one-item list holding storyListId. For the
            // newest list it stays null.
            List<String> list = null;
            if (playListType.equals(PlayListType.categoryPlaylist)) {
                list = new ArrayList<String>();
                list.add(storyListId);
                // Records the refresh with CacheRefreshManager before the response arrives, so
                // isNeedRefresh answers from this time even if the request fails.
                CacheRefreshManager.getInstance().refresh_CategoryStorys(parentCategoryId,
                        storyListId);
            } else if (playListType.equals(PlayListType.newestPlaylist)) {
                CacheRefreshManager.getInstance().refresh_NewestStorys();
            } else if (playListType.equals(PlayListType.myPaySpecialMedials)) {
                list = new ArrayList<String>();
                list.add(storyListId);
                CacheRefreshManager.getInstance().refresh_MyPaySpecialStorys(storyListId);
            }
            boolean isasc = false;//默认是从大到小
            // Only order ids 5 and 12 switch to ascending; every other id keeps isasc false.
            if(storyListOrderId == 5 || storyListOrderId == 12)
            {//变成升序的情况
            	isasc = true;
            }
            
            GetStoryListAPI api;
            // Load-more sends the id of the last shown item as the cursor; for example, with 30
            // items shown, item 29's id is sent. With nothing shown the cursor is "", the same as
            // a first-page request.
            if (isLoadMore) {
                String lastId = "";
                if (mStorys != null && mStorys.size() > 0) {
                    lastId = mStorys.get(mStorys.size() - 1).getId();
                }
                api = new GetStoryListAPI(AppSystem.getInstance().getAppId(), storyListOrderId,isasc,
                        DEFAULT_STORY_COUNT, lastId, list, null);
            } else {
                api = new GetStoryListAPI(AppSystem.getInstance().getAppId(), storyListOrderId,isasc,
                        DEFAULT_STORY_COUNT, "", list, null);
            }
            BasicResponse.APIFinishCallback call = new BasicResponse.APIFinishCallback() {
                @Override
                public void onRemoteApiFinish(BasicResponse response, String errorMessage) {
                    // The indicator is turned off first, before the result is handled, for both
                    // success and failure.
                    refreshListViewStateChange(false);
                    if (response != null && response.getStatus()) {
                        GetStoryListResponse resp = (GetStoryListResponse) response;
                        List<CategoryStoryResponseDTO> list = resp.getStoryList();
                        // An empty or failed response leaves the database untouched, so the old
                        // cached stories are shown again.
                        if (list != null && list.size() > 0) {
                            // A first page replaces what is cached for this list and order; a
                            // load-more page is inserted after it.
                            if (!isLoadMore) {
                                categoryDb.deleteCategoryStorys(ILoginService.getIntance()
                                        .getLastUserId(), storyListId, "" + storyListOrderId);
                            }
                            categoryDb.insertCategoryStorys(ILoginService.getIntance().getLastUserId(), storyListId, "" + storyListOrderId, list);
                            // 刷新付费模块缓存
                            PayManager.getInstance().refreshCache();

                            // Ads are fetched again only on a first page. Load-more pages keep the
                            // carousel as it is.
                            if (!isLoadMore && needAddAdvertise) {
                                getAdvertiseFromService();
                            }
                          
                        }
                    } else {
                        Context context = getActivity();
                        // The error toast needs an attached activity and a non-empty message;
                        // otherwise the failure is silent.
                        if (context != null && !TextUtils.isEmpty(errorMessage)) {
                            Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Runs after success and failure alike, so the subclass always receives the
                    // current database contents.
                    getStorysFromLocal();
                }
            };
            BBStoryHttpResponseHandler handle = new BBStoryHttpResponseHandler(api, call);
            BBStoryRestClient.execute(api);
        } else {
            // Without a connection the user gets a toast and the indicator is turned off right
            // away.
            Toast.makeText(getActivity(), R.string.errcode_network_unavailable, Toast.LENGTH_SHORT)
                    .show();
            refreshListViewStateChange(false);
        }
    }

    /**
     * 获取继续播放列表 最多获取20个
     */
    private void getRecentPlayStorysFromNet(boolean isLoadMore) {
        if (NetworkUtils.isNetworkAvaliable(getActivity())) {
            refreshListViewStateChange(true);
            // The cursor depends on the mode: a refresh sends the first shown id to ask for newer
            // entries, load-more sends the last shown id, and an empty list sends null.
            String lastId = null;
            if (mStorys != null && mStorys.size() > 0) {
                if (!isLoadMore) { // 刷新获取最新的数据
                    lastId = mStorys.get(0).getId();
                } else {
                    lastId = mStorys.get(mStorys.size() - 1).getId();
                }
            }
            // The refresh is recorded before the request, as in the category path.
            CacheRefreshManager.getInstance().refresh_MyRecentPlayStorys();

            // Asks for at most 20 recently played entries per call.
            GetRecentListenedAPI api = new GetRecentListenedAPI(AppSystem.getInstance()
                    .getAppId(), 20, lastId);
            BasicResponse.APIFinishCallback call = new BasicResponse.APIFinishCallback() {
                @Override
                public void onRemoteApiFinish(BasicResponse response, String errorMessage) {
                    refreshListViewStateChange(false);
                    if (response != null && response.getStatus()) {
                        GetRecentListenedResponse rep = (GetRecentListenedResponse) response;
                        List<CategoryStoryResponseDTO> dtos = rep.getRecentListenedList();
                        if (dtos != null && dtos.size() > 0) {
                            // Only a first page with a non-empty result clears the stored recent
                            // list, so a failed or empty refresh keeps the old entries.
                            if (!isLoadMore) {
                                recentPlayDb.deleteMyRecentPlayStorys(ILoginService
                                        .getIntance().getLastUserId());
                            }
                            recentPlayDb.insertMyRecentPlayStorys(ILoginService
                                    .getIntance().getLastUserId(), dtos);
                            if (!isLoadMore && needAddAdvertise) {
                                getAdvertiseFromService();
                            }
                        }
                      
                    }
                    // Rereads local storage after every response, whatever its outcome.
                    getStorysFromLocal();
                }
            };
            BBStoryHttpResponseHandler handle = new BBStoryHttpResponseHandler(api, call);
            BBStoryRestClient.execute(api);
        } else {
            Toast.makeText(getActivity(), R.string.errcode_network_unavailable, Toast.LENGTH_SHORT)
                    .show();
            refreshListViewStateChange(false);
        }
    }

    /**
     * 获取收藏列表 最多获取20个
     */
    private void getCollectStorysFromNet(boolean isLoadMore) {
        if (NetworkUtils.isNetworkAvaliable(getActivity())) {
            refreshListViewStateChange(true);
            // Same cursor rule as the recent list: the first id on refresh, the last id on
            // load-more, null when nothing is shown.
            String lastId = null;
            if (mStorys != null && mStorys.size() > 0) {
                if (!isLoadMore) { // 刷新获取最新的数据
                    lastId = mStorys.get(0).getId();
                } else {
                    lastId = mStorys.get(mStorys.size() - 1).getId();
                }
            }
            CacheRefreshManager.getInstance().refresh_MyCollectStorys();

            // The user id is captured when the request is sent, so delete and insert in the
            // callback use that user even if the login changes before the response.
            final String userId = ILoginService.getIntance().getLastUserId();
            GetReviewedStoriesAPI api = new GetReviewedStoriesAPI(AppSystem.getInstance()
                    .getAppId(), 20, ILoginService.getIntance()
                    .getLastUserId(), 3, lastId);
            BasicResponse.APIFinishCallback call = new BasicResponse.APIFinishCallback() {
                @Override
                public void onRemoteApiFinish(BasicResponse response, String errorMessage) {
                    // Casting null is allowed in Java, so a missing response reaches the null
                    // check below without error.
                    GetReviewedStoriesResponse res = (GetReviewedStoriesResponse) response;
                    if (res != null && res.getStatus()) {
                        List<CategoryStoryResponseDTO> dtos = res.getStoryList();
                        if (dtos != null && dtos.size() > 0) {
                            if (!isLoadMore) {
                                collectDb.deleteMyCollectStorys(userId);
                            }
                            collectDb.insertMyCollectStorys(userId, dtos);
                            if (!isLoadMore && needAddAdvertise) {
                                getAdvertiseFromService();
                            }
                        }
                    }
                    // Here the reread happens before the indicator is turned off, unlike the
                    // category and recent callbacks.
                    getStorysFromLocal();
                    refreshListViewStateChange(false);
                }
            };
            BBStoryHttpResponseHandler handle = new BBStoryHttpResponseHandler(api, call);
            BBStoryRestClient.execute(api);
        } else {
            Toast.makeText(getActivity(), R.string.errcode_network_unavailable, Toast.LENGTH_SHORT)
                    .show();
            refreshListViewStateChange(false);
        }
    }

    /**
     * 获取自定义列表
     */
    private void getCustomStorysFromNet(boolean isLoadMore) {
        if (NetworkUtils.isNetworkAvaliable(getActivity())) {
            refreshListViewStateChange(true);
            // The refresh is recorded before the list id is resolved, so it uses the storyListId
            // set by the host.
            CacheRefreshManager.getInstance().refresh_MyCustomStorys(storyListId);
            final String userId = ILoginService.getIntance().getLastUserId();
            // 查询该自定义列表的类型(是否上传)
            final MyDbService dbService = new MyDbService(getActivity());
            // storyListId is replaced with the id stored for this list name; the upload check, the
            // queries and the requests below all use the new value.
            storyListId = dbService.getTypeIdByTypeName(userId, storyListName);
            // Uploaded lists are downloaded from the server; lists not yet uploaded are first
            // created on the server from their local entries.
            boolean isUpload = dbService.checkPlayListIsUpload(userId, storyListId);
            if (isUpload) { // 已上传
                GetCustomPlayListAPI api = new GetCustomPlayListAPI(AppSystem
                        .getInstance().getAppId(), storyListId);
                BasicResponse.APIFinishCallback call = new BasicResponse.APIFinishCallback() {
                    @Override
                    public void onRemoteApiFinish(BasicResponse response, String errorMessage) {
                        if (response != null && response.getStatus()) {
                            // On a first page the stored uploaded entries are deleted as soon as
                            // the response succeeds, before its contents are checked, so a
                            // successful empty response leaves this list empty.
                            if (!isLoadMore) {
                                customDb.deleteUploadCustomStorys(userId, storyListId);
                            }
                            GetCustomPlayListResponse resp = (GetCustomPlayListResponse) response;
                            List<CategoryStoryResponseDTO> dtos = resp.getCustomPlayList();
                            if (dtos != null && dtos.size() > 0) {
                                // The trailing true is passed only on this download path; the rows
                                // inserted here come from the server list.
                                customDb.insertMyCustomStorys(userId, storyListId, dtos, true);
                                if (!isLoadMore && needAddAdvertise) {
                                    getAdvertiseFromService();
                                }
                            }
                        }
                        getStorysFromLocal();
                        refreshListViewStateChange(false);
                    }
                };
                BBStoryHttpResponseHandler handle = new BBStoryHttpResponseHandler(api, call);
                BBStoryRestClient.execute(api);
            } else {// 没有上传
                // The local entries of this list are sent together with its name and current id to
                // create the playlist on the server.
                List<UpdateStoryEntity> localEntitys = dbService.getUpdateStoryEntities(ILoginService.getIntance().getLastUserId(), storyListId);
                final CreateExtPlaylistAPI api = new CreateExtPlaylistAPI(AppSystem
                        .getInstance().getAppId(), storyListName, storyListId,
                        localEntitys);
                BasicResponse.APIFinishCallback call = new BasicResponse.APIFinishCallback() {
                    @Override
                    public void onRemoteApiFinish(BasicResponse response, String errorMessage) {
                        if (response != null && response.getStatus()) {
                            MyCreateExtPlaylistAPI resp = (MyCreateExtPlaylistAPI) response;
                            // After a successful create, the list type record and then the story
                            // rows are moved from the old id, taken from the api object, to the
                            // new server play id.
                            dbService.updateMyStoryType(ILoginService.getIntance().getLastUserId(), api.getOldPlayListId(), resp.getPlayId(),1);
                            MyCustomStorysDBService db =
                                    new MyCustomStorysDBService(getActivity());
                            db.updateStoryPlayListId(ILoginService.getIntance().getLastUserId(),api.getOldPlayListId(), resp.getPlayId());
                            if (!isLoadMore && needAddAdvertise) {
                                getAdvertiseFromService();
                            }

                            // storyListId is updated after the database moves, so the
                            // getStorysFromLocal call just below reads the rows under the new id.
                            storyListId = resp.getPlayId();
                        }
                        // Runs even when the create fails, showing the entries still stored under
                        // the old id.
                        getStorysFromLocal();
                        refreshListViewStateChange(false);
                    }
                };
                BBStoryHttpResponseHandler handle = new BBStoryHttpResponseHandler(api, call);
                BBStoryRestClient.execute(api);
            }
        } else {
            Toast.makeText(getActivity(), R.string.errcode_network_unavailable, Toast.LENGTH_SHORT)
                    .show();
            refreshListViewStateChange(false);
        }
    }

    /**
     * 点击列表项的处理 
     */
    public void itemClickDeal( final MediaDTO dto) {
        // A null item is ignored.
        if(null == dto)
        {
            return;
        }
        // A true status blocks playback. A logged-in user gets a no-permission toast, and a
        // logged-out user is sent to the login screen.
        boolean isAuthStatus = CategoryAuthManage.getInstance(getActivity()).getCategoryAuthStatus(dto.getCategoryId());
        if(isAuthStatus)
        {
            if(ILoginService.getIntance().isUserLogin())
            {
                // 弹出没有权限提示
                Toast.makeText(getActivity(), R.string.no_authority_look, Toast.LENGTH_SHORT).show();
            }else{
                getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        }else{
            //需要解密
            CategoryEncryptedDialog.getInstance(getActivity()).categoryDecryption(getActivity(), dto.getCategoryId(), new CategoryEncryptedDialog.DecryptionCallBack() {
                @Override
                public void onOk() {
                    // 付费处理
                    PayManager payManager = PayManager.getInstance();
                    // Playback starts only from PayManager's success callback, after the
                    // decryption dialog confirms. No action is taken on decryption error.
                    payManager.storyPlayDeal(getActivity(),dto.getCategoryId(),dto.getName(),dto.getCoverUrl(),dto.getId(),dto.getMediaType(), new PayManager.PayVerify() {
                        @Override
                        public void sucess() {
                            if (dto.getMediaType() == 0) { //音频
                                // The play queue is read again from the category database for this
                                // list and order, filtered to the clicked item's media type. It is
                                // not taken from mStorys, so items of other media types are left
                                // out.
                                CategoryStorysDBService dbService = new CategoryStorysDBService(getActivity());
                                List<MediaDTO> dtos = dbService.queryCategoryStorys(ILoginService.getIntance().getLastUserId(),storyListId, "" + storyListOrderId, dto.getMediaType());
                                // If either audio implementation was not found in onCreate, the
                                // click does nothing.
                                if(audioPlayControl != null && startAudioPlay != null)
                                {
                                    audioPlayControl.setPlayMedias(dtos);
                                    audioPlayControl.setCurrentPlayMedia(dto);
                                    startAudioPlay.startAudioPlayActivity(getActivity());
                                }
                            } else if (dto.getMediaType() == 1) { //视频
                                CategoryStorysDBService dbService = new CategoryStorysDBService(getActivity());
                                List<MediaDTO> dtos = dbService.queryCategoryStorys(ILoginService.getIntance().getLastUserId(),storyListId,
                                        "" + storyListOrderId, dto.getMediaType());
                                if(videoPlayControl != null && startVideoPlayActivity != null)
                                {
                                    videoPlayControl.setPlayMedias(dtos);
                                    // The video player gets the clicked item directly together
                                    // with the COMBINE mode. It is not set through
                                    // setCurrentPlayMedia as the audio path does.
                                    startVideoPlayActivity.startVideoPlayActivity(getActivity(), dto, VideoPlayMode.COMBINE);
                                }
                            } else if (dto.getMediaType() == 2) { // 图文
                                if(imageTextShow != null)
                                {
                                    imageTextShow.startImageTextShowActivity(getActivity(), dto);
                                }
                            } else {
                                // Any media type other than 0, 1 or 2 only shows a not-supported
                                // toast.
                                Toast.makeText(getActivity(), R.string.not_support, Toast.LENGTH_SHORT).show();
                            }
                        }
                    },false);
                }

                @Override
                public void onError() {

                }
            });
        }
    }

    /**
     * 初始化广告处理 
     */
    private void initAdvertise() {
        // Only loadAdsSuccessOO acts. It marks the key made of the ad id, an underscore and the
        // last user id as true in ADManager; the JSON and failure callbacks are ignored.
        IAdsSubmitCallBack callback = new IAdsSubmitCallBack() {
            @Override
            public void loadAdsSuccess(String stringJson) {}
            @Override
            public void loadAdsFailed(String message) {}   
            @Override
            public void loadAdsSuccessOO(AdsSubmitRequestDTO infodto) {
                if (infodto == null) {
                    return;
                }
                String id = ILoginService.getIntance().getLastUserId();
                ADManager.getInstance(AppSystem.getInstance().getContext()).AddAdviseInfo(infodto.getADId() + "_" + id, true);
            }
        };
        AdsSubmitResultCallBackManager.getInstance().setCurrentActivity(callback);
    }

    /**
     * 获取广告（本地）
     */
    @SuppressWarnings({ "unchecked" })
    private void getAdvertiseFromLocal() {
        // The carousel is rebuilt from the ad JSON cached under getOperateId, followed by
        // recommendData. For example, 2 cached ads and 3 recommendations give 5 items with the ads
        // first.
        adsData.clear();
        List<CarouselData> datas = new ArrayList<CarouselData>();
        String json = ADSpUtil.getInstance(getActivity()).getADDataWithStoryId(getOperateId());
        // An empty or missing cache entry gives no ads, and the carousel then holds only
        // recommendations.
        if (!TextUtils.isEmpty(json)) {
            List<AdvertiseResponseDTO> adslist = GsonUtil.parseList(json, AdvertiseResponseDTO.class);
            if (adslist != null && adslist.size() > 0) {
                for (AdvertiseResponseDTO dto : adslist) {
                    CarouselData data = new CarouselData();
                    data.setDataType(CarouselData.CarouselDataType.advertise);
                    data.setAdvertiseDto(dto);
                    datas.add(data);
                }
            }
        }
        if (datas != null && datas.size() > 0) {
            adsData.addAll(datas);
        }
        adsData.addAll(recommendData);
        notifyAdsDataChanged(adsData);
    }

    /**
     * 从网络获取广告 
     */
    private void getAdvertiseFromService() {
        // Starts an async ad load through ADManager. The result arrives in LoadADsSuccess, and a
        // failure leaves the carousel unchanged.
        LoadADsTask task = new LoadADsTask();
        ITurnADsLoad listener = new ITurnADsLoad() {
            @Override
            public void LoadADsSuccess(final String resJson) {
                // The ad callback may arrive off the main thread; the cache write and adapter
                // update run on the UI thread. A detached fragment skips the update.
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // The raw response is stored under getOperateId so a later
                        // getAdvertiseFromLocal rebuilds the same ads. The items shown now come
                        // from ADsArrangementManager.getTurnADs rather than from parsing resJson.
                        ADSpUtil.getInstance(activity).commitADData(getOperateId(), resJson);
                        List<AdvertiseResponseDTO> datas = ADsArrangementManager.getInstance().getTurnADs();
                        adsData.clear();
                        if (datas != null && datas.size() > 0) {
                            for (AdvertiseResponseDTO dto : datas) {
                                CarouselData data = new CarouselData();
                                data.setDataType(CarouselData.CarouselDataType.advertise);
                                data.setAdvertiseDto(dto);
                                adsData.add(data);
                            }
                        }
                        // The recommendations are those loaded by the last getRecommendFromLocal;
                        // this path does not reread them.
                        adsData.addAll(recommendData);
                        notifyAdsDataChanged(adsData);
                    }
                });
            }
            @Override
            public void LoadADsFailed() {}
        };
        task.setTurnADsLoad(listener);
        ADManager.getInstance(getActivity()).execLoadADsTask(task);
    }

    /***
     * 获取推荐 （本地）
     */
    private void getRecommendFromLocal() {
        // Rebuilt from the recommended-story table under getOperateId, which for the newest list
        // is just the user id.
        recommendData.clear();
        List<TurnCategoryStoryDTO> dtos = recomDb.queryRecommendedStorys(getOperateId());
        if (dtos != null && dtos.size() > 0) {
            for (TurnCategoryStoryDTO story : dtos) {
                RecommendStoryDTO dto = story.getRecommendDto();
                CarouselData data = new CarouselData();
                data.setDataType(CarouselData.CarouselDataType.recommendStory);
                data.setStoryDto(dto);
                recommendData.add(data);
            }
        }
    }

    private String getOperateId() {
        // The key defaults to the user id. A real list id is put in front of it, so "42" with user
        // "u1" gives "42_u1", while "newest" or an empty id gives "u1". The ad cache and the
        // recommendation query both use this key.
        String id = ILoginService.getIntance().getLastUserId();

        if (!TextUtils.isEmpty(storyListId) && !storyListId.equals(CATEGORY_NEST_ID)) {
            id = storyListId + "_" + id;
        }
        return id;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    // 刷新列表状态显示
    public abstract void refreshListViewStateChange(
            boolean isRefresh);


    // 通知adapter刷新数据
    public abstract void notifyStoryDataChanged(List<MediaDTO> list);
    // 通知adapter刷新广告数据
    public abstract void notifyAdsDataChanged(List<CarouselData> list);
    
    /**
     * Returns the value last set through the setter, or 0 if it was never set.
     */
    public int getComeFromPaySpecial() {
        return comeFromPaySpecial;
    }

    public void setComeFromPaySpecial(int comeFromPaySpecial) {
        this.comeFromPaySpecial = comeFromPaySpecial;
    }
}
