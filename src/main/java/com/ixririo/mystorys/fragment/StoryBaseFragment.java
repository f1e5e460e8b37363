/*
 * Base fragment that loads the media items of one story list, first from a local database and from
 * the server on demand, and starts playback when an item is picked. The host sets the list id,
 * sort id, list type and parent category through setStoryListInfo and setPlayListInfo, and those
 * fields choose which local query runs and what the network request asks for. Network results are
 * written into the category cache table and then read back through getStorysFromLocal, so
 * subclasses get data through notifyStoryDataChanged from the database and never straight from the
 * response. Subclasses supply the list view through notifyStoryDataChanged and
 * refreshListViewStateChange, which this class calls around each load. An item click goes through
 * an access check, a decryption dialog and a pay check before the matching audio, video or
 * image-text screen opens.
 */
package com.ixririo.mystorys.fragment;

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
import com.ixririo.publiccomponent.db.CategoryStorysDBService;
import com.ixririo.publiccomponent.entity.CategoryStoryResponseDTO;
import com.ixririo.publiccomponent.entity.MediaDTO;
import com.ixririo.publiccomponent.netapi.GetStoryListAPI;
import com.ixririo.publiccomponent.netbase.BBStoryHttpResponseHandler;
import com.ixririo.publiccomponent.netbase.BBStoryRestClient;
import com.ixririo.publiccomponent.netbase.BasicResponse;
import com.ixririo.publiccomponent.pay.control.PayManager;
import com.ixririo.publiccomponent.pay.db.MyPayMediaDBService;
import com.ixririo.publiccomponent.rightsmanage.CategoryAuthManage;
import com.ixririo.publiccomponent.rightsmanage.CategoryEncryptedDialog;
import com.ixririo.publiccomponent.util.CacheRefreshManager;
import com.ixririo.publiccomponent.util.NetworkUtils;
import com.ixririo.publiccomponent.util.PlayListUtil;
import com.ixririo.publiccomponent.util.StoryUtil;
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

public abstract class StoryBaseFragment extends BaseCollectFragment {
    /**
     * List id that IsNewest compares against to recognise the newest-stories list.
     */
    public static final String CATEGORY_NEST_ID = "newest";
    // 列表每次从服务端拿到故事的数量
    private static final int DEFAULT_STORY_COUNT = 30;
    protected String storyListId = "";
    protected String parentCategoryId = "";
    /**
     * Sort id sent to the server and also part of the local cache key, together with the user id
     * and the list id; it stays on the submit-time sort until setStoryListInfo replaces it.
     */
    private int storyListOrderId = StoryUtil.StorySortID.submittime
        .value();
    private CategoryStorysDBService categoryDb;
    private MyPayMediaDBService payDbService;
    /**
     * Items currently shown, rebuilt on every local load; its last element is the paging cursor
     * for load-more requests.
     */
    private List<MediaDTO> mStorys;
    private IImageTextShow imageTextShow;
    private IAudioPlayControl audioPlayControl;
    private IStartAudioPlay startAudioPlay;
    private IVideoPlayControl videoPlayControl;
    private IStartVideoPlayActivity startVideoPlayActivity;
    /**
     * Chooses which local query and which server request run; it is null until setStoryListInfo is
     * called.
     */
    protected PlayListUtil.PlayListType playListType;
    protected boolean isPlayList = false;
    /**
     * Filters local queries; it covers all media types until setPlayListInfo sets another.
     */
    private StoryUtil.MediaType mediaType = StoryUtil.MediaType.all;

    /**
     * Looks up the show and play implementations by module and interface name; any of them may
     * come back null, so itemClickDeal checks each one before use.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStorys = new ArrayList<MediaDTO>();
        categoryDb = new CategoryStorysDBService(getActivity());
        payDbService = new MyPayMediaDBService(getActivity());
        imageTextShow = (IImageTextShow) ImplerControl
            .getInstance()
            .getImpl(MVPImageTextShowConstants.MVPImageTextShow,
                "IImageTextShow", null);
        audioPlayControl = (IAudioPlayControl) ImplerControl
            .getInstance()
            .getImpl(MVPAudioPlayConstants.MVPAudioPlay,
                "IAudioPlayControl", null);
        startAudioPlay = (IStartAudioPlay) ImplerControl
            .getInstance()
            .getImpl(MVPAudioPlayConstants.MVPAudioPlay,
                "IStartAudioPlay", null);
        videoPlayControl = (IVideoPlayControl) ImplerControl
            .getInstance()
            .getImpl(MVPVideoPlayConstants.MVPVideoPlay,
                "IVideoPlayControl", null);
        startVideoPlayActivity = (IStartVideoPlayActivity) ImplerControl
            .getInstance()
            .getImpl(MVPVideoPlayConstants.MVPVideoPlay,
                "IStartVideoPlayActivity", null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /**
     * Must be called before the view loads data, because every local query and server request
     * reads these fields.
     */
    public void setStoryListInfo(String storyListId, String storyListName,
        int sortId, PlayListUtil.PlayListType listType, String parentCategoryId) {
        this.storyListId = storyListId;
        this.storyListOrderId = sortId;
        this.playListType = listType;
        this.parentCategoryId = parentCategoryId;
    }

    /**
     * True only when the list id is exactly "newest"; an empty id gives false.
     */
    protected boolean IsNewest() {
        return (!TextUtils.isEmpty(storyListId) && storyListId
            .equals(CATEGORY_NEST_ID));
    }

    public void setPlayListInfo(boolean isPlayList, StoryUtil.MediaType mediaType) {
        this.isPlayList = isPlayList;
        this.mediaType = mediaType;
    }

    /**
     * Only the pay-special list type asks the cache manager; every other type reports that no
     * refresh is needed.
     */
    public boolean isNeedRefresh() {
        boolean needRefresh = false;
        if (PlayListUtil.PlayListType.myPaySpecialMedials.equals(playListType)) {
            needRefresh = CacheRefreshManager.getInstance()
                .needRefresh_MyPaySpecialStorys(storyListId);
        }
        return needRefresh;
    }

    /**
     * Sorted variant: if the local query finds nothing, it falls through to a first-page server
     * fetch.
     */
    public void getStorysFromLocalBySort() {
        getStorysFromLocal(true);
    }

    public void getStorysFromLocal() {
        getStorysFromLocal(false);
    }

    /**
     * Clears the shown list and fills it from the query that matches playListType (pay-special,
     * audit or purchased media; any other type yields nothing). It notifies the subclass every
     * time, even with an empty list, so stale rows are removed. It goes to the network only when
     * isBySort is set and nothing was found.
     */
    private void getStorysFromLocal(boolean isBySort) {
        List<MediaDTO> localStorys = null;
        mStorys.clear();
        if (PlayListUtil.PlayListType.myPaySpecialMedials.equals(playListType)) {
            localStorys = getCategoryStorysFromLocal();
        } else if (PlayListUtil.PlayListType.myAuditPlaylist.equals(playListType)) {
            localStorys = getMyAuditStorysFromLocal();
        } else if (PlayListUtil.PlayListType.myPayMediaList.equals(playListType)) {
            localStorys = getMyPayMediasFromLocal();
        }
        if (localStorys != null && localStorys.size() > 0) {
            mStorys.addAll(localStorys);
        }
        notifyStoryDataChanged(mStorys);
        // The network callback reloads through the non-sort variant, so an empty server result
        // cannot loop back into another fetch.
        if (mStorys.size() == 0 && isBySort) {
            getCategoryStorysFromNet(false);
        }
    }

    /**
     * Purchased media of the last logged-in user, filtered by the current media type.
     */
    private List<MediaDTO> getMyPayMediasFromLocal() {
        return payDbService.queryMyPayStorys(ILoginService.getIntance()
            .getLastUserId(), mediaType);
    }

    /**
     * The audit list has no local source, so that type always shows an empty list.
     */
    private List<MediaDTO> getMyAuditStorysFromLocal() {
        return null;
    }

    /**
     * The cache key is the user id, the list id and the sort id as a string; for example, sort id
     * 5 is passed as "5".
     */
    private List<MediaDTO> getCategoryStorysFromLocal() {
        return categoryDb.queryCategoryStorys(ILoginService.getIntance().getLastUserId(), storyListId, ""
                    + storyListOrderId, mediaType.value());
    }

    /**
     * Only the pay-special list type fetches from the server here, while the pay cache is
     * refreshed for every type. With isLoadMore true, the request asks for the page after the last
     * shown item.
     */
    public void getStorysFromServices(boolean isLoadMore) {
        if (PlayListUtil.PlayListType.myPaySpecialMedials.equals(playListType)) {
            getCategoryStorysFromNet(isLoadMore);
        }
        PayManager.getInstance().refreshCache();
    }

    /**
     * Without a network it shows a toast and ends the refresh indicator at once. Otherwise it
     * starts the indicator, marks the cache of this list type as refreshed, builds a request for
     * DEFAULT_STORY_COUNT items and runs it asynchronously; the callback ends the indicator,
     * stores the results and reloads from the database.
     */
    private void getCategoryStorysFromNet(final boolean isLoadMore) {
        if (!NetworkUtils.isNetworkAvaliable(getActivity())) {
            Toast.makeText(getActivity(),
                R.string.errcode_network_unavailable, Toast.LENGTH_SHORT)
                .show();
            refreshListViewStateChange(false);
        } else {
            refreshListViewStateChange(true);
            // Category filter for the request; it stays null for the newest list and for any type
            // not matched below.
            List<String> strs = null;
            if (playListType.equals(PlayListUtil.PlayListType.categoryPlaylist)) {
                strs = new ArrayList<String>();
                strs.add(storyListId);
                CacheRefreshManager.getInstance().refresh_CategoryStorys(
                    parentCategoryId, storyListId);
            } else if (playListType.equals(PlayListUtil.PlayListType.newestPlaylist)) {
                CacheRefreshManager.getInstance().refresh_NewestStorys();
            } else if (playListType.equals(PlayListUtil.PlayListType.myPaySpecialMedials)) {
                strs = new ArrayList<String>();
                strs.add(storyListId);
                CacheRefreshManager.getInstance().refresh_MyPaySpecialStorys(
                    storyListId);
            }
            // Sort ids 5 and 12 ask the server for ascending order; every other id asks for
            // descending order.
            boolean isAsc = false;
            if (storyListOrderId == 5 || storyListOrderId == 12) {
                isAsc = true;
            }
            GetStoryListAPI api;
            // Paging uses the id of the last shown item as the cursor: with 30 items shown, the id
            // of item 30 is sent and the server returns the following page. With nothing shown the
            // cursor is empty, which matches a first-page request.
            if (isLoadMore) {
                String lastId = "";
                if (mStorys != null && mStorys.size() > 0) {
                    lastId = mStorys.get(mStorys.size() - 1).getId();
                }
                api = new GetStoryListAPI(AppSystem.getInstance()
                    .getAppId(), storyListOrderId, isAsc, DEFAULT_STORY_COUNT, lastId, strs, null);
            } else {
                api = new GetStoryListAPI(AppSystem.getInstance()
                    .getAppId(), storyListOrderId, isAsc, DEFAULT_STORY_COUNT, "", strs,
                    null);
            }
            new BBStoryHttpResponseHandler(api,
                new BasicResponse.APIFinishCallback() {
                    public void onRemoteApiFinish(BasicResponse response, String displayErrMessage) {
                        refreshListViewStateChange(false);
                        // Only non-empty results are cached; an empty or failed response leaves
                        // the existing cache as it was.
                        if (response != null && response.getStatus()) {
                            GetStoryListAPI.GetStoryListResponse resp = (GetStoryListAPI.GetStoryListResponse) response;
                            List<CategoryStoryResponseDTO> list = resp
                                .getStoryList();
                            if (list != null && list.size() > 0) {
                                // A first-page refresh replaces this user's cached rows for the
                                // list and sort, while a load-more adds to them.
                                if (!isLoadMore) {
                                    categoryDb.deleteCategoryStorys(
                                        ILoginService.getIntance()
                                            .getLastUserId(), storyListId,
                                        "" + storyListOrderId);
                                }
                                categoryDb.insertCategoryStorys(
                                    ILoginService.getIntance()
                                        .getLastUserId(), storyListId,
                                    "" + storyListOrderId, list);
                                PayManager.getInstance().refreshCache();
                            }
                        } else {
                            // The activity may be gone when the callback runs, so the toast is
                            // skipped when it is null or when no message was given.
                            Context context = getActivity();
                            if (context != null && !TextUtils.isEmpty(displayErrMessage)) {
                                Toast.makeText(context,
                                    displayErrMessage, Toast.LENGTH_SHORT).show();
                            }
                        }
                        // Runs on success and failure alike, so the list always reflects the
                        // database once a request ends.
                        getStorysFromLocal();
                    }
                });
            BBStoryRestClient.execute(api);
        }
    }

    /**
     * Null items are ignored.
     */
    public void itemClickDeal(final MediaDTO dto) {
        if (dto != null) {
            // A true status means the category is restricted: a logged-in user is told they lack
            // permission, and a guest is sent to the login screen.
            boolean isAuthStatus = CategoryAuthManage
                .getInstance(getActivity()).getCategoryAuthStatus(
                    dto.getCategoryId());
            if (isAuthStatus) {
                if (ILoginService.getIntance().isUserLogin()) {
                    Toast.makeText(getActivity(),
                        R.string.no_authority_look, Toast.LENGTH_SHORT)
                        .show();
                } else {
                    getActivity().startActivity(
                        new Intent(getActivity(), LoginActivity.class));
                }
            } else {
                // 解密并通过支付校验后开始播放故事
                CategoryEncryptedDialog.getInstance(getActivity())
                    .categoryDecryption(getActivity(),
                        dto.getCategoryId(), new CategoryEncryptedDialog.DecryptionCallBack() {
                            @Override
                            public void onOk() {
                                // Pay check for the item; playback starts only in its success
                                // callback.
                                PayManager.getInstance().storyPlayDeal(
                                    getActivity(), dto.getCategoryId(),
                                    dto.getName(), dto.getCoverUrl(),
                                    dto.getId(), dto.getMediaType(),
                                    new PayManager.PayVerify() {

                                        @Override
                                        public void sucess() {
                                            // Media type 0 is audio: the playlist is rebuilt from
                                            // the cached rows of this list and sort that share the
                                            // item's media type, and playback starts at the
                                            // clicked item.
                                            if (dto.getMediaType() == 0) {
                                                CategoryStorysDBService dbService = new CategoryStorysDBService(
                                                    getActivity());
                                                List<MediaDTO> dtos = dbService
                                                    .queryCategoryStorys(
                                                        ILoginService
                                                            .getIntance()
                                                            .getLastUserId(),
                                                        storyListId,
                                                        ""
                                                            + storyListOrderId,
                                                        dto.getMediaType());
                                                if (audioPlayControl != null && startAudioPlay != null) {
                                                    audioPlayControl
                                                        .setPlayMedias(dtos);
                                                    audioPlayControl
                                                        .setCurrentPlayMedia(dto);
                                                    startAudioPlay
                                                        .startAudioPlayActivity(getActivity());
                                                }
                                            } else if (dto.getMediaType() == 1) {
                                                // Media type 1 is video: the playlist is built the
                                                // same way as for audio, and the clicked item goes
                                                // to the video screen in combined play mode.
                                                CategoryStorysDBService dbService = new CategoryStorysDBService(
                                                    getActivity());
                                                List<MediaDTO> dtos = dbService
                                                    .queryCategoryStorys(
                                                        ILoginService
                                                            .getIntance()
                                                            .getLastUserId(),
                                                        storyListId,
                                                        ""
                                                            + storyListOrderId,
                                                        dto.getMediaType());
                                                if (videoPlayControl != null && startVideoPlayActivity != null) {
                                                    videoPlayControl
                                                        .setPlayMedias(dtos);
                                                    startVideoPlayActivity
                                                        .startVideoPlayActivity(
                                                            getActivity(),
                                                            dto,
                                                            VideoPlayMode.COMBINE);
                                                }
                                            } else if (dto.getMediaType() == 2) {
                                                // Media type 2 is image-text, which opens on the
                                                // single item with no playlist.
                                                if (imageTextShow != null) {
                                                    imageTextShow
                                                        .startImageTextShowActivity(
                                                            getActivity(),
                                                            dto);
                                                }
                                            } else {
                                                // Any other media type only shows a not-supported
                                                // message.
                                                Toast.makeText(
                                                    getActivity(),
                                                    R.string.not_support,
                                                    Toast.LENGTH_SHORT)
                                                    .show();
                                            }
                                        }
                                    }, false);
                            }

                            // A failed decryption does nothing further.
                            @Override
                            public void onError() {
                            }
                        });
            }
        }
    }

    /**
     * Called with the freshly loaded list after every local load, including when that list is
     * empty.
     */
    public abstract void notifyStoryDataChanged(List<MediaDTO> dtos);

    /**
     * Called with true when a network request starts, and with false when it ends or cannot start.
     */
    public abstract void refreshListViewStateChange(boolean start);

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }
    
    /**
     * Not read by this class; callers use it only through its getter and setter.
     */
    private int comeFromPaySpecial = 0;
    public int getComeFromPaySpecial() {
        return comeFromPaySpecial;
    }

    public void setComeFromPaySpecial(int comeFromPaySpecial) {
        this.comeFromPaySpecial = comeFromPaySpecial;
    }
}
