/*
 * Shows the signed-in user's recently played stories in a pull-to-refresh list, with a local
 * database as the store the list is read from. A successful network fetch is written to that
 * database, and the list is then reloaded from it through initCacheFavoriteStory rather than
 * filled from the response. A static flag set in onPause makes the next onResume reload from the
 * database. Long-pressing a row opens a bottom-anchored operation dialog whose add-to action
 * passes the chosen story to a move dialog. A private Handler maps message codes to reload, sync,
 * error and delete steps.
 */
package com.ixririo.mystorys.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.common.app.application.AppSystem;
import com.jh.common.login.ILoginService;
import com.ixririo.mystorys.adapter.MyRecentPlayStoryAdapter;
import com.ixririo.mystorys.view.StoryMoveDialog;
import com.ixririo.mystorys.view.StoryOperateDialog;
import com.ixririo.mystorys.view.StoryOperateDialog.ButtonClickDeal;
import com.ixririo.publiccomponent.db.DownloadDBService;
import com.ixririo.publiccomponent.db.MyRecentPlayStorysDSBService;
import com.ixririo.publiccomponent.entity.CategoryStoryResponseDTO;
import com.ixririo.publiccomponent.entity.MyDowloadStoryDTO;
import com.ixririo.publiccomponent.entity.StoryExpandDTO;
import com.ixririo.publiccomponent.fragment.BaseFragment;
import com.ixririo.publiccomponent.netapi.GetRecentListenedAPI;
import com.ixririo.publiccomponent.netbase.BBStoryHttpResponseHandler;
import com.ixririo.publiccomponent.netbase.BBStoryRestClient;
import com.ixririo.publiccomponent.netbase.BasicResponse;
import com.ixririo.publiccomponent.refreshable.PullToRefreshBase;
import com.ixririo.publiccomponent.refreshable.PullToRefreshBase.Mode;
import com.ixririo.publiccomponent.refreshable.PullToRefreshBase.OnRefreshListener2;
import com.ixririo.publiccomponent.refreshable.RefreshableListView;
import com.ixririo.publiccomponent.util.CacheRefreshManager;
import com.ixririo.publiccomponent.util.LogUtils;
import com.ixririo.publiccomponent.util.NetworkUtils;
import com.pelmedor.commonlib.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyPlayListFragment extends BaseFragment implements OnRefreshListener2<ListView>, OnItemClickListener,OnItemLongClickListener {


    private static final String TAG = "MyPlayListFragment";
    /**
     * Message codes switched on in MyHandler.handleMessage.
     */
    private static final int LISTUPDATE = 0x00;
    private static final int MSG_UPDATE = 0x01;
    private static final int MSG_SYNC = 0x02;
    private static final int MSG_ERROR = 0x03;
    private static final int DELETE_SUS = 0x04;
    private ListView mListView;
    /**
     * Backing list handed to the adapter by reference, so it is only changed in place (clear,
     * addAll, remove) and never reassigned.
     */
    private List<CategoryStoryResponseDTO> mStoryList;
    private MyRecentPlayStoryAdapter mAdapter;
    private RefreshableListView mListViewControl;
    private Handler mHandler;
    private boolean mLoading;
    private String mPlaylistId;
    /**
     * Static, so it is shared by every instance of this fragment; it starts true, onPause sets it
     * true and initCacheFavoriteStory sets it false.
     */
    private static boolean reFreshing = true;
    private TextView mEmtpyView;
    /**
     * Assigned only in initCacheFavoriteStory; the network callback and the DELETE_SUS branch use
     * it, so they depend on that method having run first, which onCreateView ensures before any
     * fetch.
     */
    private MyRecentPlayStorysDSBService db;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStoryList = new ArrayList<CategoryStoryResponseDTO>();
        mHandler = new MyHandler();
        // getStringExtra returns null when the hosting activity's intent carries no such extra.
        mPlaylistId = getActivity().getIntent().getStringExtra("playlistId");
        forceRefresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_playlist, null);
        mListViewControl = (RefreshableListView) view.findViewById(R.id.pull_refresh_list);
        mListView = mListViewControl.getRefreshableView();
        // BOTH enables pull-down, which fetches with type 0, and pull-up, which fetches with type
        // 2.
        mListViewControl.setMode(Mode.BOTH);
        mListViewControl.setOnRefreshListener(this);
        mListViewControl.setShowIndicator(false);

        mEmtpyView = (TextView)view.findViewById(R.id.empty);
        // Tapping the empty view retries a load from the local database only, not from the
        // network.
        mEmtpyView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                initCacheFavoriteStory();
            }
        });
        mAdapter = new MyRecentPlayStoryAdapter(getActivity(), mStoryList);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        mListView.setEmptyView(mEmtpyView);

        // Cached rows are shown first; the network is queried only when CacheRefreshManager
        // reports that a refresh is due.
        initCacheFavoriteStory();
        if (CacheRefreshManager.getInstance().needRefresh_MyRecentPlayStorys()) {
            getDataFromService(0);
        }
        return view;
    }

    @Override
    public void onResume() {
        // True on the first resume and after every pause, so returning to this screen rereads the
        // database.
        if (reFreshing) {
            initCacheFavoriteStory();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        reFreshing = true;
        super.onPause();
    }

    /**
     * Opens a new database service and queries rows for the last user id. The list is replaced
     * only when at least one row comes back; a null or empty result leaves the rows already on
     * screen in place.
     */
    private void initCacheFavoriteStory() {
        reFreshing = false;
        db = new MyRecentPlayStorysDSBService(getActivity());
        List<CategoryStoryResponseDTO> dtos = db.queryMyRecentPlayStorys(ILoginService.getIntance()
                .getLastUserId());

        if ((null != dtos) && (dtos.size() > 0)) {
            mStoryList.clear();
            mStoryList.addAll(dtos);
            notifyDataChanged();
        }
    }


    /**
     * Builds a map whose keys and values are both downloaded story ids, for membership lookups;
     * the map is empty when nothing is downloaded.
     */
    private HashMap<String, String> getDowloadStorys() {
        HashMap<String, String> dlIds = new HashMap<String, String>();
        DownloadDBService db = new DownloadDBService(getActivity());
        List<MyDowloadStoryDTO> dtos = db.queryDownloadedStorys(ILoginService.getIntance()
                .getLastUserId());
        if ((null != dtos) && (dtos.size() > 0)) {
            for (MyDowloadStoryDTO dto : dtos) {
                dlIds.put(dto.getId(), dto.getId());
            }
        }

        return dlIds;
    }

    private void notifyDataChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The type chooses the paging cursor: 0 sends no id, 1 sends the first row's id, 2 sends the
     * last row's id, with a page size of 20. For example, with 35 rows a pull-up sends the id at
     * index 34. When the list is empty, lastId stays null for every type.
     */
    private void getDataFromService(final int type) {
        if (!NetworkUtils.isNetworkAvaliable(getActivity())) {
            Toast.makeText(getActivity(), R.string.errcode_network_unavailable, Toast.LENGTH_SHORT)
                    .show();
            // Ends the refresh indicator so a pull gesture made while offline does not keep
            // spinning.
            mListViewControl.onRefreshComplete();
            return;
        }

        // Recorded before the request is sent, whatever the request's outcome.
        CacheRefreshManager.getInstance().refresh_MyRecentPlayStorys();

        mListViewControl.setRefreshing();
        String lastId = null;
        if (null != mStoryList && mStoryList.size() > 0) {
            if (type == 1) {
                lastId = mStoryList.get(0).getId();
            } else if (type == 2) {
                lastId = mStoryList.get(mStoryList.size() - 1).getId();
            }
        }
        // Captured when the request is built, so the response is stored under the user who was
        // signed in at that moment.
        final String userId = ILoginService.getIntance().getLastUserId();

        GetRecentListenedAPI api = new GetRecentListenedAPI(AppSystem.getInstance().getAppId(), 20, lastId);

        new BBStoryHttpResponseHandler(api, new BasicResponse.APIFinishCallback() {

            @Override
            public void onRemoteApiFinish(BasicResponse basicResponse,
                                          String displayErrMessage) {
                // The indicator is ended first, whether or not the response succeeded.
                if (mListViewControl != null) {
                    mListViewControl.onRefreshComplete();
                }
                if ((basicResponse != null) && basicResponse.getStatus()) {
                    GetRecentListenedAPI.GetRecentListenedResponse response = (GetRecentListenedAPI.GetRecentListenedResponse) basicResponse;
                    List<CategoryStoryResponseDTO> dtos = response.getRecentListenedList();
                    // A failed status or an empty list leaves both the database and the on-screen
                    // list unchanged.
                    if ((null != dtos) && (dtos.size() > 0)) {

                        // A full refresh deletes this user's cached rows before inserting, so the
                        // cache holds only the newest first page; paging types append to what is
                        // already stored.
                        if (type == 0) {
                            db.deleteMyRecentPlayStorys(userId);
                        }
                        db.insertMyRecentPlayStorys(userId, dtos);

                        // Rereads from the database instead of adding the response directly, so
                        // the list's order and contents are whatever the database query returns.
                        initCacheFavoriteStory();
                    }
                }
            }

        });
        BBStoryRestClient.execute(api);

    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        getDataFromService(0);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        getDataFromService(2);
    }

    @Override
    public String getNavigationTag() {
        return "tag0_my_story";
    }

    @Override
    public void onDestroyView() {
        // Drops queued messages so they do not run against a view that is being destroyed.
        mHandler.removeMessages(MSG_SYNC);
        mHandler.removeMessages(LISTUPDATE);
        mHandler.removeMessages(MSG_UPDATE);
        mHandler.removeMessages(MSG_ERROR);
        super.onDestroyView();
    }

    /**
     * Created in onCreate with the no-argument constructor, so it is bound to that thread's
     * Looper.
     */
    private class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Messages that arrive before onCreateView has built the adapter are ignored.
            if (mAdapter == null) {
                return;
            }
            switch (msg.what) {
                case MSG_UPDATE:
                    LogUtils.getInst().logV(TAG, "MSG_UPDATE");
                    initCacheFavoriteStory();
                    mListViewControl.onRefreshComplete();
                    break;
                case LISTUPDATE:
                    notifyDataChanged();
                    break;
                case MSG_SYNC:
                    getDataFromService(0);
                    break;
                case MSG_ERROR:
                    Context context = getActivity();
                    if (context != null) {
                        Toast.makeText(context,
                                context.getString(R.string.playlist_get_error_msg), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case DELETE_SUS:
                    // Uses the story chosen by the last long press: it is removed from the
                    // database first, then from the in-memory list, which matches by equals.
                    db.deleteMyRecentPlayStory(ILoginService.getIntance().getLastUserId(), myOperateStory.getId());
                    Toast.makeText(getActivity(), R.string.delete_success, Toast.LENGTH_SHORT).show();
                    mStoryList.remove(myOperateStory);
                    notifyDataChanged();
                    break;
            }
        }
    }

    /**
     * Created on the first long press and reused afterwards; myOperateStory holds the row last
     * long-pressed and is read by the add-to and delete-success paths.
     */
    private StoryOperateDialog mStoryDialog;
    private CategoryStoryResponseDTO myOperateStory;
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions below the header count are header rows; returning false leaves the long press
        // unconsumed.
        if (position < mListView.getHeaderViewsCount()) {
            return false;
        }

        // Converts an adapter position to a list index, for example position 3 becomes index 2
        // with one header.
        position -= mListView.getHeaderViewsCount();
        myOperateStory = mStoryList.get(position);
        if (mStoryDialog == null) {
            mStoryDialog = new StoryOperateDialog(getActivity());
            // The delete button is hidden, and only the cancel and add-to callbacks do anything.
            mStoryDialog.controlDeleteButtonShow(false);
            mStoryDialog.setButtonClickDeal(new ButtonClickDeal(){

                @Override
                public void share() {
                }

                @Override
                public void edit() {
                }

                @Override
                public void delete() {
                }

                @Override
                public void cancle() {
                    mStoryDialog.dismiss();
                }

                @Override
                public void addTo() {
                    AddToOtherPlayList();
                    mStoryDialog.dismiss();
                }});
        }

        // Gravity and animation are set before each show so the dialog opens from the bottom.
        Window window = mStoryDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialog_bottom_enterandout);

        mStoryDialog.show();
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Applies the same header offset as onItemLongClick.
        if (position < mListView.getHeaderViewsCount()){
            return;
        }
        position -= mListView.getHeaderViewsCount();
        StoryExpandDTO dto = mStoryList.get(position);

    }

    public static void forceRefresh(){

    }
    private static boolean isNeedRefreshLocal = false;
    public static void forceRefreshLocal() {
        isNeedRefreshLocal = true;
    }

    private StoryMoveDialog moveDialog;
    /**
     * One move dialog is reused; it is given the current story and refreshed before each show so
     * it reflects the latest selection.
     */
    private void AddToOtherPlayList() {
        if (moveDialog==null) {
            moveDialog = new StoryMoveDialog(getActivity());
        }
        moveDialog.setStoryExpandDTO(myOperateStory);
        moveDialog.forseRefresh();
        moveDialog.show();
    }
}
