/*
 * Shows the current user's purchased works in a pull-to-refresh list filled from a local
 * paid-media table. The view first loads every stored media type for the last logged-in user. If
 * CacheRefreshManager says a refresh is due, it then starts a full server reload; pulling down
 * repeats that reload and pulling up requests works after the last one shown. A successful reply
 * clears the stored rows on a full reload, adds the returned works and their ids, refreshes
 * PayManager's cache and reloads the list from the database. Unlike the album fragment, that
 * reload happens after every successful reply, even an empty one.
 */
package com.ixririo.mystorys.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.common.app.application.AppSystem;
import com.jh.common.login.ILoginService;
import com.ixririo.mystorys.adapter.MyBuyFileAdapter;
import com.ixririo.publiccomponent.entity.MediaDTO;
import com.ixririo.publiccomponent.fragment.BaseFragment;
import com.ixririo.publiccomponent.netbase.BBStoryHttpResponseHandler;
import com.ixririo.publiccomponent.netbase.BBStoryRestClient;
import com.ixririo.publiccomponent.netbase.BasicResponse;
import com.ixririo.publiccomponent.pay.control.PayManager;
import com.ixririo.publiccomponent.pay.db.MyPayMediaDBService;
import com.ixririo.publiccomponent.pay.db.MyPaySSIDBServices;
import com.ixririo.publiccomponent.pay.entity.MyPayMediaDTO;
import com.ixririo.publiccomponent.pay.net.PayMediaAPI;
import com.ixririo.publiccomponent.refreshable.PullToRefreshBase;
import com.ixririo.publiccomponent.refreshable.RefreshableListView;
import com.ixririo.publiccomponent.util.CacheRefreshManager;
import com.ixririo.publiccomponent.util.LogUtils;
import com.ixririo.publiccomponent.util.NetworkUtils;
import com.ixririo.publiccomponent.util.StoryUtil;
import com.pelmedor.commonlib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 类说明：已购作品
 */
public class MyBuyFileFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView>,
        AdapterView.OnItemClickListener {
    private static final String TAG = "MyBuyFileFragment";
    private RefreshableListView mListViewControl;
    private ListView mListView;
    /**
     * Backing list shared with the adapter and changed in place; only getLocalCache fills it.
     */
    private List<MediaDTO> mBuyFileList;
    private MyBuyFileAdapter mAdapter;
    private TextView mEmtpyView;
    /**
     * Paid-media store; the callback deletes and inserts rows with the same "-1" argument for the
     * user.
     */
    private MyPayMediaDBService dbService;
    private MyPaySSIDBServices ssidDBservice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.getInst().logD(TAG, "onCreate");
        // Created before onCreateView, which hands the list to the adapter and queries dbService
        // immediately.
        mBuyFileList = new ArrayList<MediaDTO>();
        dbService = new MyPayMediaDBService(getActivity());
        ssidDBservice = new MyPaySSIDBServices(getActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.getInst().logD(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_my_file, null);

        mListViewControl = (RefreshableListView) view.findViewById(R.id.fragment_my_file);
        mListView = mListViewControl.getRefreshableView();
        // The pull-to-refresh list's own header row, which the 1-based positions below count.
        mListView.addHeaderView(new View(getActivity()), null, false);

        // Enables both pull directions, handled by onPullDownToRefresh (full reload) and
        // onPullUpToRefresh (older works).
        mListViewControl.setMode(PullToRefreshBase.Mode.BOTH);
        mListViewControl.setOnRefreshListener(this);
        mListViewControl.setShowIndicator(false);

        mAdapter = new MyBuyFileAdapter(getActivity(), mBuyFileList);
        mListView.setOnItemClickListener(this);
        mListView.setAdapter(mAdapter);

        mEmtpyView = (TextView) view.findViewById(R.id.empty);
        mListView.setEmptyView(mEmtpyView);

        // Stored works are shown before any network request is made.
        getLocalCache();

        if (CacheRefreshManager.getInstance().needRefresh_MyPayMedia()) {
            getDataService(0);
        }

        return view;
    }

    /**
     * Clears first and always notifies the adapter, so an empty or null query result shows the
     * empty view instead of leaving old rows on screen.
     */
    private void getLocalCache() {
        mBuyFileList.clear();
        List<MediaDTO> dtos = dbService.queryMyPayStorys(ILoginService.getIntance().getLastUserId(), StoryUtil.MediaType.all);
        if (dtos != null && dtos.size() > 0) {
            mBuyFileList.addAll(dtos);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * @param type 0 full refresh (clears the local cache), 1 newer than the first item, 2 older than the last item
     */
    private void getDataService(final int type) {
        // Without a network the request is skipped, but onRefreshComplete still ends any pull
        // gesture in progress.
        if (!NetworkUtils.isNetworkAvaliable(getActivity())) {
            Toast.makeText(getActivity(), R.string.errcode_network_unavailable, Toast.LENGTH_SHORT).show();
            mListViewControl.onRefreshComplete();
        } else {
            mListViewControl.setRefreshing();
            String lastId = null;

            // lastId uses the media id and stays null for type 0 or an empty list; example: with
            // works X, Y, Z listed, type 2 sends Z's id.
            if (mBuyFileList != null && mBuyFileList.size() > 0) {
                if (type == 1) {// 请求最新的数据
                    lastId = mBuyFileList.get(0).getId();
                } else if (type == 2) {// 请求更老的数据
                    lastId = mBuyFileList.get(mBuyFileList.size() - 1).getId();
                }
            }
            // The refresh manager is told about the refresh before the request is sent, whatever
            // its outcome.
            CacheRefreshManager.getInstance().refresh_MyPayMedia();
            // Read once when the request starts, so the delete and insert in the callback use that
            // user id; the id-table write below reads the id again.
            final String userId = ILoginService.getIntance().getLastUserId();
            PayMediaAPI api = new PayMediaAPI(AppSystem.getInstance().getAppId(), 20, lastId);
            BasicResponse.APIFinishCallback callback = new BasicResponse.APIFinishCallback() {

                @Override
                public void onRemoteApiFinish(BasicResponse response, String displayErrMessage) {
                    PayMediaAPI.PayMediaResponse res = (PayMediaAPI.PayMediaResponse) response;
                    if (res != null && res.getStatus()) {
                        List<MyPayMediaDTO> dtos = res.getCategoryList();
                        // A full reload removes the user's stored works before inserting the
                        // reply, so the table holds only what the server just returned.
                        if (type == 0) {
                            dbService.deleteBuyStorys(userId, "-1");
                        }
                        if (dtos != null && dtos.size() > 0) {
                            dbService.insertMyBuyStorys(userId, dtos, "-1");
                            // Gathers each returned work's id for the id table, written alongside
                            // the media rows.
                            List<String> ids = new ArrayList<>();
                            for (MyPayMediaDTO myPayMediaDTO : dtos) {
                                ids.add(myPayMediaDTO.getId());
                            }
                            ssidDBservice.inserStoryIds(ILoginService.getIntance().getLastUserId(), ids);
                        }
                        // Runs on every successful reply, even an empty one, so a full reload that
                        // returns nothing empties the list on screen.
                        PayManager.getInstance().refreshCache();
                        getLocalCache();
                    }
                    // Reached after success, failure or a null response, ending the indicator
                    // started by setRefreshing.
                    mListViewControl.onRefreshComplete();
                }
            };

            new BBStoryHttpResponseHandler(api, callback);
            BBStoryRestClient.execute(api);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        getDataService(0);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        getDataService(2);
    }

    @Override
    public String getNavigationTag() {
        // This screen supplies no navigation tag.
        return null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Converts the click position to a list index by skipping the header row at position 0;
        // the first work is at position 1, index 0.
        MediaDTO item = mBuyFileList.get(position - 1);
    }

}
