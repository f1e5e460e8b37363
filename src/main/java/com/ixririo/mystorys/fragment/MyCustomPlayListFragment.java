/*
 * Shows the stories of one user-made playlist and keeps them in step with the server. The playlist
 * id and name come from the host activity's intent. The list is always drawn from the local
 * MyCustomStorysDBService cache, and a pull-down refresh or a stale cache triggers a server call.
 * That call either downloads the playlist, or first creates it on the server when it was never
 * uploaded. Network callbacks post codes to MyHandler, which reloads the cache and stops the
 * refresh spinner. Long-press opens a bottom dialog for deleting or moving a story, and a tap
 * passes PayManager's check before opening the audio, video or image-text player.
 */
package com.ixririo.mystorys.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.common.app.application.AppSystem;
import com.jh.common.login.ILoginService;
import com.jh.component.getImpl.ImplerControl;
import com.ixririo.mystorys.adapter.MyCustomPlayStoryAdapter;
import com.ixririo.mystorys.netapi.DeleteMyCustomListStoryAPI;
import com.ixririo.mystorys.view.MyStoryListEditDialog;
import com.ixririo.mystorys.view.StoryMoveDialog;
import com.ixririo.mystorys.view.StoryOperateDialog;
import com.ixririo.publiccomponent.db.CategoryStorysDBService;
import com.ixririo.publiccomponent.db.MyCustomStorysDBService;
import com.ixririo.publiccomponent.db.MyDbService;
import com.ixririo.publiccomponent.entity.CategoryStoryResponseDTO;
import com.ixririo.publiccomponent.entity.MediaDTO;
import com.ixririo.publiccomponent.entity.StoryExpandDTO;
import com.ixririo.publiccomponent.entity.UpdateStoryEntity;
import com.ixririo.publiccomponent.fragment.BaseFragment;
import com.ixririo.publiccomponent.netapi.CreateExtPlaylistAPI;
import com.ixririo.publiccomponent.netapi.GetCustomPlayListAPI;
import com.ixririo.publiccomponent.netbase.BBStoryHttpResponseHandler;
import com.ixririo.publiccomponent.netbase.BBStoryRestClient;
import com.ixririo.publiccomponent.netbase.BasicResponse;
import com.ixririo.publiccomponent.pay.control.PayManager;
import com.ixririo.publiccomponent.refreshable.PullToRefreshBase;
import com.ixririo.publiccomponent.refreshable.RefreshableListView;
import com.ixririo.publiccomponent.util.CacheRefreshManager;
import com.ixririo.publiccomponent.util.NetworkUtils;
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

/**
 * fragment 我的自定义播放列表
 */
public class MyCustomPlayListFragment extends BaseFragment implements
        PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {
    /**
     * Pull-to-refresh wrapper; mListView is the plain ListView inside it, which carries the
     * adapter and the click listeners.
     */
    private RefreshableListView mListViewControl;
    private MyCustomPlayStoryAdapter mAdapter;
    /**
     * Backing list handed to the adapter once in onCreateView; it is cleared and refilled in place
     * so the adapter keeps seeing the same instance.
     */
    private List<MediaDTO> mStoryList;

    private TextView mEmtpyView;
    /**
     * Taken from the intent, but getCustomStoryListFromService can overwrite it with an id looked
     * up by name, or with the id the server assigns on creation.
     */
    private String mPlaylistId;
    private String mPlaylistName;
    private ListView mListView;
    private Context mContext;
    private MyCustomStorysDBService db;
    /**
     * A MyHandler built in onCreate, so it runs on the main thread; network callbacks post to it
     * for every list and UI change.
     */
    private Handler mHandler;

    /**
     * LISTUPDATE and MSG_SYNC are also passed as the type argument of
     * getCustomStoryListFromService, where LISTUPDATE (0) means replace the uploaded rows and
     * MSG_SYNC (2) means insert without clearing.
     */
    private static final int MSG_UPDATE = 1;
    private static final int LISTUPDATE = 0;
    private static final int MSG_SYNC = 2;
    private static final int MSG_ERROR = 3;
    private static final int DELETE_SUS = 4;

    /**
     * Module services looked up by name in onCreate; any of them may be null, so onItemClick
     * checks each one before use.
     */
    private IImageTextShow imageTextShow;

    private IAudioPlayControl audioPlayControl;
    private IStartAudioPlay startAudioPlay;

    private IVideoPlayControl videoPlayControl;
    private IStartVideoPlayActivity startVideoPlayActivity;

    /**
     * Static, so it is shared by every instance; onPause sets it and initCacheCustomStoryList
     * clears it, so onResume reloads the cache only after the fragment has been paused.
     */
    private static boolean reFreshing = true;

    public static void forceRefresh() {
    }

    public static void forceRefreshLocal() {
    }

    public MyCustomPlayListFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        mStoryList = new ArrayList<MediaDTO>();
        mHandler = new MyHandler();
        db = new MyCustomStorysDBService(mContext);
        // Each lookup asks ImplerControl for an implementation by module constant and interface
        // name; the results are only used when a story is tapped.
        imageTextShow = (IImageTextShow) ImplerControl.getInstance()
                .getImpl(MVPImageTextShowConstants.MVPImageTextShow,
                        "IImageTextShow", null);
        audioPlayControl = (IAudioPlayControl) ImplerControl.getInstance()
                .getImpl(MVPAudioPlayConstants.MVPAudioPlay,
                        "IAudioPlayControl", null);
        startAudioPlay = (IStartAudioPlay) ImplerControl.getInstance().getImpl(
                MVPAudioPlayConstants.MVPAudioPlay, "IStartAudioPlay", null);
        videoPlayControl = (IVideoPlayControl) ImplerControl.getInstance()
                .getImpl(MVPVideoPlayConstants.MVPVideoPlay,
                        "IVideoPlayControl", null);
        startVideoPlayActivity = (IStartVideoPlayActivity) ImplerControl
                .getInstance().getImpl(MVPVideoPlayConstants.MVPVideoPlay,
                        "IStartVideoPlayActivity", null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Both extras are required: the id selects the cached rows, and the name is later used to
        // look the id up again and to name the playlist when it is created on the server.
        mPlaylistId = getActivity().getIntent().getStringExtra("playlistId");
        mPlaylistName = getActivity().getIntent().getStringExtra("typeName");
        // With no playlist id there is nothing to show, so the host activity is finished.
        if (TextUtils.isEmpty(mPlaylistId)) {
            getActivity().finish();
        }

        View view = inflater.inflate(R.layout.fragment_my_customlist, null);

        mListViewControl = (RefreshableListView) view
                .findViewById(R.id.my_customlist_list);
        mListView = mListViewControl.getRefreshableView();

        // Only pull-down is enabled, so onPullDownToRefresh is the gesture that reaches the
        // server.
        mListViewControl.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        mListViewControl.setOnRefreshListener(this);
        mListViewControl.setShowIndicator(false); // 设置屏幕中间时不要显示可以滚动

        mListView = mListViewControl.getRefreshableView();

        mEmtpyView = (TextView) view.findViewById(R.id.empty);

        if (mStoryList == null) {
            mStoryList = new ArrayList<MediaDTO>();
        }
        mAdapter = new MyCustomPlayStoryAdapter(mContext, mStoryList);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        mListView.setEmptyView(mEmtpyView);
        // Cached rows are shown at once, and a network fetch starts only when CacheRefreshManager
        // reports this playlist as due for a refresh.
        initCacheCustomStoryList();
        if (CacheRefreshManager.getInstance().needRefresh_MyCustomStorys(
                mPlaylistId)) {
            getCustomStoryListFromService(LISTUPDATE);
        }
        return view;
    }

    @Override
    public void onResume() {
        // The first resume after onCreateView skips the reload, because initCacheCustomStoryList
        // has already cleared reFreshing; a resume after a pause reloads, which picks up changes
        // made on other screens.
        if (reFreshing) {
            initCacheCustomStoryList();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // Marks the cache for reload on the next onResume of any instance.
        reFreshing = true;
        super.onPause();
    }

    /**
     * Reloads every media type of this playlist for the last logged-in user from the local table,
     * then redraws the list.
     */
    private void initCacheCustomStoryList() {
        reFreshing = false;
        List<MediaDTO> stories = db.queryMyCustomStorys(
                ILoginService.getIntance().getLastUserId(), mPlaylistId,
                StoryUtil.MediaType.all);
        // A null or empty query leaves the list empty, and the ListView then shows mEmtpyView.
        mStoryList.clear();
        if (stories != null && stories.size() > 0) {
            mStoryList.addAll(stories);
        }
        mAdapter.notifyDataSetChanged();
    }

    private void getCustomStoryListFromService(final int type) {
        // Shows the spinner even for calls that do not come from a pull gesture, such as the
        // stale-cache fetch in onCreateView; every branch below ends it, either directly or
        // through MSG_UPDATE.
        mListViewControl.setRefreshing();
        if (!NetworkUtils.isNetworkAvaliable(getActivity())) {
            Toast.makeText(getActivity(), R.string.errcode_network_unavailable,
                    Toast.LENGTH_SHORT).show();
            mListViewControl.onRefreshComplete();
        } else {
            // The playlist is marked as refreshed before the request runs, so a failed request
            // still resets the stale-cache check.
            CacheRefreshManager.getInstance().refresh_MyCustomStorys(
                    mPlaylistId);
            // An empty id skips the network; MSG_UPDATE only reloads the cache and ends the
            // spinner.
            if (mPlaylistId == null || mPlaylistId.length() == 0) {
                mHandler.sendEmptyMessage(MSG_UPDATE);
                return;
            }

            final String userId = ILoginService.getIntance().getLastUserId();
            MyDbService dbService = new MyDbService(mContext);
            // The id is looked up again by playlist name, because a local playlist's id is
            // replaced once it has been created on the server.
            mPlaylistId = dbService.getTypeIdByTypeName(userId, mPlaylistName);

            final MyDbService myDBService = dbService;
            // Uploaded playlists are downloaded; playlists not yet uploaded are created on the
            // server together with their local stories.
            boolean isUpload = dbService.checkPlayListIsUpload(userId, mPlaylistId);
            if (isUpload) {
                GetCustomPlayListAPI api = new GetCustomPlayListAPI(
                        AppSystem.getInstance().getAppId(), mPlaylistId);

                new BBStoryHttpResponseHandler(
                        api, new BasicResponse.APIFinishCallback() {

                            @Override
                            public void onRemoteApiFinish(
                                    BasicResponse response,
                                    String displayErrMessage) {
                                if (response != null && response.getStatus()) {

                                    // On a full update the uploaded rows are deleted before the
                                    // insert, so stories removed on the server disappear locally;
                                    // a MSG_SYNC call keeps them and inserts on top.
                                    if (type == LISTUPDATE) {
                                        db.deleteUploadCustomStorys(userId,
                                                mPlaylistId);
                                    }
                                    GetCustomPlayListAPI.GetCustomPlayListResponse resp =
                                            (GetCustomPlayListAPI.GetCustomPlayListResponse) response;
                                    List<CategoryStoryResponseDTO> dtos = resp
                                            .getCustomPlayList();
                                    // An empty server list inserts nothing, and after a LISTUPDATE
                                    // deletion the playlist then shows only the rows that were
                                    // never uploaded.
                                    if (dtos != null && dtos.size() > 0) {
                                        db.insertMyCustomStorys(userId,
                                                mPlaylistId, dtos, true);
                                    }
                                }
                                // Sent on success and on failure alike, so the spinner always
                                // stops and the list shows whatever the cache now holds.
                                mHandler.sendEmptyMessage(MSG_UPDATE);
                            }
                        });
                BBStoryRestClient.execute(api);
            } else {
                final CreateExtPlaylistAPI api;
                // The playlist's local stories are gathered so the server receives its contents
                // together with its name and the old local id.
                List<UpdateStoryEntity> entities = dbService.getUpdateStoryEntities(
                        ILoginService.getIntance().getLastUserId(), mPlaylistId);
                api = new CreateExtPlaylistAPI(
                        AppSystem.getInstance().getAppId(), mPlaylistName,
                        mPlaylistId,entities);
                new BBStoryHttpResponseHandler(
                        api, new BasicResponse.APIFinishCallback() {

                            @Override
                            public void onRemoteApiFinish(
                                    com.ixririo.publiccomponent.netbase.BasicResponse response,
                                    String displayErrMessage) {
                                if (response != null && response.getStatus()) {
                                    CreateExtPlaylistAPI.MyCreateExtPlaylistAPI resp =
                                            (CreateExtPlaylistAPI.MyCreateExtPlaylistAPI) response;
                                    // On success the server's playId replaces the old local id in
                                    // the playlist table (with flag 1) and in the story rows. For
                                    // example, local id L becomes server id S in both tables, so
                                    // later queries and the next refresh use S.
                                    myDBService.updateMyStoryType(ILoginService
                                            .getIntance().getLastUserId(),
                                            api.getOldPlayListId(),
                                            resp.getPlayId(), 1);
                                    MyCustomStorysDBService db = new MyCustomStorysDBService(
                                            mContext);
                                    db.updateStoryPlayListId(ILoginService
                                            .getIntance().getLastUserId(),
                                            api.getOldPlayListId(),
                                            resp.getPlayId());
                                    // Later queries and deletes on this screen use the server id
                                    // from now on.
                                    mPlaylistId = resp.getPlayId();
                                }

                                mHandler.sendEmptyMessage(MSG_UPDATE);
                            }
                        });
                BBStoryRestClient.execute(api);
            }
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        getCustomStoryListFromService(LISTUPDATE);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        getCustomStoryListFromService(MSG_SYNC);
    }

    @Override
    public String getNavigationTag() {
        return "tag0_my_story";
    }

    /**
     * Performs the UI work for the network callbacks on the main thread; it exits early if no
     * adapter exists yet.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mAdapter == null) {
                return;
            }
            switch (msg.what) {
            case LISTUPDATE:
                mAdapter.notifyDataSetChanged();
                break;
            case MSG_UPDATE:
                initCacheCustomStoryList();
                mListViewControl.onRefreshComplete();
                break;
            case MSG_ERROR:
                Context context = getActivity();
                if (context != null) {
                    Toast.makeText(context,
                            context.getString(R.string.playlist_get_error_msg),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            // Posting MSG_SYNC starts a full LISTUPDATE fetch, not an insert-only one.
            case MSG_SYNC:
                getCustomStoryListFromService(LISTUPDATE);
                break;
            // Runs after the server has confirmed the delete: the local row is removed by the
            // story's id, then the list is reloaded; the toast is skipped once the fragment has no
            // activity.
            case DELETE_SUS:
                MediaDTO story = (MediaDTO) msg.obj;
                db.deleteUploadCustomStory(ILoginService.getIntance()
                        .getLastUserId(), mPlaylistId, story.getId());
                initCacheCustomStoryList();
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.delete_success,
                            Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Drops the queued reload, spinner and error messages so that they do not act on a view
        // that has been torn down.
        mHandler.removeMessages(MSG_SYNC);
        mHandler.removeMessages(LISTUPDATE);
        mHandler.removeMessages(MSG_UPDATE);
        mHandler.removeMessages(MSG_ERROR);
        super.onDestroyView();
    }

    private StoryOperateDialog mStoryDialog;

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
            int position, long id) {
        // Positions include any header views, so the header count is subtracted and the result is
        // range-checked before indexing mStoryList.
        if (position >= mListView.getHeaderViewsCount()) {
            int index = position - mListView.getHeaderViewsCount();
            if (index < mStoryList.size()) {
                // The chosen story is kept in a field because the delete and move actions run
                // later, from dialog callbacks.
                myOperateStory = mStoryList.get(index);
                // The dialog and its button callbacks are built once and reused; only delete and
                // addTo act, and both dismiss the dialog after starting their own flow.
                if (mStoryDialog == null) {
                    mStoryDialog = new StoryOperateDialog(getActivity());
                    mStoryDialog
                            .setButtonClickDeal(new StoryOperateDialog.ButtonClickDeal() {

                                @Override
                                public void share() {

                                }

                                @Override
                                public void edit() {

                                }

                                @Override
                                public void delete() {
                                    showDeleteDialog();
                                    mStoryDialog.dismiss();
                                }

                                @Override
                                public void cancle() {
                                    mStoryDialog.cancel();
                                }

                                @Override
                                public void addTo() {
                                    AddToOtherPlayList();
                                    mStoryDialog.dismiss();
                                }
                            });
                }
                // Gravity and animation are applied before each show so the dialog slides in from
                // the bottom of the screen.
                Window dialogWindow = mStoryDialog.getWindow();
                dialogWindow.setGravity(Gravity.BOTTOM);
                dialogWindow.setWindowAnimations(R.style.dialog_bottom_enterandout);
                mStoryDialog.show();
                // Returning true consumes the long press, so onItemClick is not also called for
                // it.
                return true;
            }
        }
        return false;
    }

    // 向其它播放列表移动故事
    private MediaDTO myOperateStory;
    private MyStoryListEditDialog dialog;
    private StoryMoveDialog moveDialog;

    /**
     * Reuses one move dialog; before each show it is given the selected story's full record and
     * the current playlist id, then refreshed so its list of target playlists is current.
     */
    private void AddToOtherPlayList() {
        if(moveDialog == null){
            moveDialog = new StoryMoveDialog(getActivity());
        }
        // The full cached record is loaded for the story's id in this playlist, because the dialog
        // needs a CategoryStoryResponseDTO rather than the list's MediaDTO.
        CategoryStoryResponseDTO dto = db.queryMyCustomStory(ILoginService
                .getIntance().getLastUserId(), myOperateStory.getId(), mPlaylistId);
        moveDialog.setStoryExpandDTO(dto);
        moveDialog.setCurPlayListId(mPlaylistId);
        moveDialog.forseRefresh();
        moveDialog.show();
    }

    /**
     * Asks for confirmation; only the OK button goes on to deleteStoryFromServer, and cancel just
     * dismisses.
     */
    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.delete_story);
        builder.setMessage(R.string.delete_story_msg);
        builder.setNegativeButton(R.string.string_cancel,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setPositiveButton(R.string.string_ok,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteStoryFromServer();
                    }
                });

        builder.show();
    }

    /**
     * Deletes myOperateStory from this playlist: a story that exists only locally is removed
     * without the network, and any other story is removed on the server first.
     */
    private void deleteStoryFromServer() {
        String id = myOperateStory.getId();
        String userId = ILoginService.getIntance().getLastUserId();
        // A hit here means the story was never uploaded, so deleting the local row is enough and
        // no network check is made.
        StoryExpandDTO dto = db.queryUnUploadCustomStory(userId, mPlaylistId,
                myOperateStory.getId());
        if (dto != null) {
            db.deleteUnUploadCustomStory(userId, mPlaylistId,
                    myOperateStory.getId());
            initCacheCustomStoryList();
            Toast.makeText(getActivity(), R.string.delete_success,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (!NetworkUtils.isNetworkAvaliable(getActivity())) {
            Toast.makeText(getActivity(), R.string.errcode_network_unavailable,
                    Toast.LENGTH_SHORT).show();
        } else {
            // The delete API takes a list of ids; here it always holds just the one selected
            // story.
            ArrayList<String> ids = new ArrayList<String>();
            ids.add(myOperateStory.getId());
            DeleteMyCustomListStoryAPI api = new DeleteMyCustomListStoryAPI(
                    mPlaylistId, ids);

            new BBStoryHttpResponseHandler(
                    api, new BasicResponse.APIFinishCallback() {

                        @Override
                        public void onRemoteApiFinish(BasicResponse response,
                                String displayErrMessage) {
                            // On success the story travels in the message so the handler can
                            // delete its local row. On failure the server's message is shown and
                            // the local row is kept.
                            if (response != null && response.getStatus()) {
                                Message msg = Message.obtain();
                                msg.obj = myOperateStory;
                                msg.what = DELETE_SUS;
                                mHandler.sendMessage(msg);
                            } else {
                                Context context = getActivity();
                                if (context != null) {
                                    Toast.makeText(context, displayErrMessage,
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
            BBStoryRestClient.execute(api);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The header count is subtracted as in onItemLongClick, so the index counts from the first
        // story.
        if (position >= mListView.getHeaderViewsCount()) {
            int myPosition = position - mListView.getHeaderViewsCount();
            final MediaDTO dto = mStoryList.get(myPosition);
            if (dto != null) {
                // PayManager decides whether the story may be played; the player starts only in
                // its sucess callback.
                PayManager.getInstance().storyPlayDeal(getActivity(),
                        dto.getCategoryId(), dto.getName(), dto.getCoverUrl(),
                        dto.getId(), dto.getMediaType(),
                        new PayManager.PayVerify() {
                            @Override
                            public void sucess() {
                                // Media type 0 is audio. Every audio story of the playlist becomes
                                // the play queue and the tapped one is set as current before the
                                // player opens.
                                if (dto.getMediaType() == 0) {
                                    CategoryStorysDBService service = new CategoryStorysDBService(
                                            getActivity());
                                    List<MediaDTO> dtos = db
                                            .queryMyCustomStorys(
                                                    ILoginService
                                                            .getIntance()
                                                            .getLastUserId(),
                                                    mPlaylistId,
                                                    StoryUtil.MediaType.audio);
                                    if (audioPlayControl != null
                                            && startAudioPlay != null) {
                                        audioPlayControl.setPlayMedias(dtos);
                                        audioPlayControl
                                                .setCurrentPlayMedia(dto);
                                        startAudioPlay
                                                .startAudioPlayActivity(getActivity());
                                    }
                                } else if (dto.getMediaType() == 1) {// video
                                    // Media type 1 is video. The playlist's videos become the
                                    // queue and the tapped one is passed to the player, which
                                    // opens in COMBINE mode.
                                    List<MediaDTO> dtos = db
                                            .queryMyCustomStorys(
                                                    ILoginService
                                                            .getIntance()
                                                            .getLastUserId(),
                                                    mPlaylistId,
                                                    StoryUtil.MediaType.video);
                                    if (videoPlayControl != null
                                            && startVideoPlayActivity != null) {
                                        videoPlayControl.setPlayMedias(dtos);
                                        startVideoPlayActivity
                                                .startVideoPlayActivity(
                                                        getActivity(),
                                                        dto,
                                                        VideoPlayMode.COMBINE);
                                    }
                                } else if (dto.getMediaType() == 2) { // imagetext
                                    // Media type 2 is image-text, which opens only the tapped item
                                    // with no queue.
                                    if (imageTextShow != null) {
                                        imageTextShow
                                                .startImageTextShowActivity(
                                                        getActivity(), dto);
                                    }
                                } else { // unknown
                                    // Any other media type cannot be played here, so the user sees
                                    // a "not supported" message.
                                    Toast.makeText(getActivity(),
                                            R.string.not_support,
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, false);
            }
        }
    }
}
